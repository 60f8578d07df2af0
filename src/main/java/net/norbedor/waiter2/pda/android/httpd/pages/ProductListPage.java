/*
 * Serves the product list page. It takes the catalog's products, either all of them or those of
 * one category chosen by the categoryFilterId parameter, and renders each as an HTML table row.
 * Each row holds an edit link, the position, the id, the name, an icon check, the category, linked
 * products, prices, VAT, department, availability, priority and producer ids. The rows and a
 * category filter dropdown are put into the product_list.html template, and the page is returned
 * as UTF-8 HTML. Product and category names pass through escapeHtml before they enter the markup.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.dataobjects.CatalogFromCsv;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class ProductListPage extends WebPage {

	public ProductListPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/product_list";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress, String uri,
			String method, Properties headers, Properties parameters)
			throws Exception {
		// -2 is both the default and the fallback passed to parseInt, and it selects every
		// product; -1 and any other value are looked up as a category id.
		int categoryFilterId = parseInt(parameters.getProperty("categoryFilterId", "-2"),-2);
		ProductCatalog catalog = controller.getState().getCatalog();
		List<Product> products;
		if (categoryFilterId == -2) {
			products = catalog.getProducts();
		} else if (categoryFilterId == -1) {
			products = catalog.getProductsOfCategoryWithId(-1);
		} else {
			products = catalog.getProductsOfCategoryWithId(categoryFilterId);
		}
		
		String iconPath = controller.getApplication().getIconPath();
		StringBuffer b = new StringBuffer();
		for(int index = 0; index < products.size(); index++){
			Product p = products.get(index);
			// The position is one-based, so the first product in catalog order shows 1;
			// ProductPage uses the same numbering and subtracts one before saving a position.
			int sortOrder = index+1;
			ProductCategory category = catalog.getCategoryById(p.getCategoryId());
			String categoryName;
			// A missing or unknown category leaves the cell empty instead of showing a name.
			if(category == null || category.equals(ProductCategory.unknownCategory)){
				categoryName = "";
			}else{
				categoryName = escapeHtml(category.getName());
			}
			// Linked names are joined with ", " and no trailing separator, so links A, B and C
			// give "A, B, C" and no links give an empty cell.
			StringBuffer linked = new StringBuffer();
			List<Product> list = p.getLinkedProducts(catalog);
			for(int i=0;i<list.size();i++){
				Product link = list.get(i);
				linked.append(escapeHtml(link.getName()));
				if(i<list.size()-1){
					linked.append(", ");
				}
			}
			String producerIds = CatalogFromCsv.toString(p.getProducerIds());
			b.append("<tr>");
			b.append("<td align=\"center\"><a href=\"product?id=" + p.getId() + "\"><img src=\"images/edit_icon.png\"/></a></td>");
			b.append("<td align=\"right\">" + sortOrder + "</td>");
			b.append("<td align=\"right\">" + p.getId() + "</td>");
			b.append("<td align=\"left\"><a href=\"product?id=" + p.getId() + "\">" + escapeHtml(p.getName()) + "</a></td>");
			
			// iconPath is joined to the filename with no separator added, so it must already end
			// with one. The cell shows OK only when the result names an existing regular file; a
			// directory with that name does not count.
			File f = new File(iconPath + p.getIconFilename());
			boolean iconExists = (f.exists() && f.isFile());
			b.append("<td align=\"center\">" + (iconExists ? "OK" : "") + "</td>");
			
			b.append("<td align=\"left\">" + categoryName + "</td>");
			b.append("<td align=\"left\">" + linked + "</td>");
			b.append("<td align=\"right\">" + KtelUtil.formatPrice((float)p.getPrice()) + "</td>");
			b.append("<td align=\"right\">" + KtelUtil.formatPrice((float)p.getOwnConsumptionPrice()) + "</td>");
			b.append("<td align=\"right\">" + KtelUtil.formatFloatWithCommaAndTwoDecimalsIfNeeded((float)p.getVatPercentage()) + "</td>");
			b.append("<td align=\"right\">" + p.getCashRegisterDepartmentId() + "</td>");
			b.append("<td align=\"right\">" + p.getAvailability() + "</td>");
			b.append("<td align=\"right\">" + p.getPriority() + "</td>");
			b.append("<td align=\"right\">" + producerIds + "</td>");
			b.append("</tr>");
			b.append('\n');
		}
		
		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("product_list.html");
		// The dropdown is built from the catalog's categories and is given the current filter
		// value along with them.
		String categoryFilterSelect = selectCategory("categoryFilterId",
				catalog.getProductCategories(), categoryFilterId, -1, true,
				false);
		replaceAll(t, "$$categoryFilterSelect$$", categoryFilterSelect);
		replaceAll(t, "$$tableRows$$", b.toString());
		
		return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
	}

	/**
	 * & is replaced first so that the entities added by the later replacements are not escaped
	 * again: "<" becomes "&lt;", not "&amp;lt;". A null input is returned unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
