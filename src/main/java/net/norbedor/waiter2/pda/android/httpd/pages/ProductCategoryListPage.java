/*
 * Lists every catalog category as a table row in catalog order and fills
 * product_category_list.html. Each row shows its 1-based position, its id, and its name linked to
 * the /product_category editor. It also marks whether the icon file exists, shows a marker for
 * deprecated categories and gives the parent's name. It reads no request parameters and changes
 * nothing.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class ProductCategoryListPage extends WebPage {
	public ProductCategoryListPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/product_category_list" ;
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
											String uri, String method, Properties headers, Properties parameters)
				throws Exception {
		
		final ProductCatalog catalog = controller.getState().getCatalog();
		final List<ProductCategory> categories = catalog.getProductCategories();
		final String iconPath = controller.getApplication().getIconPath();

		StringBuffer b = new StringBuffer();
		final String b1 = "</td>";

		ProductCategory c;
		for (int i=0; i<categories.size(); i++) {
			c = categories.get(i);
			// The position is index+1, the same sortOrder the category page shows and reads back.
			final int sortOrder = i+1;
			final String parent;
			// Root categories show the localized root label. A parent that cannot be found, or is
			// the unknown category, shows as blank.
			if (c.isRootCategory()) {
				parent = controller.getResources().getString(R.string.root_category);
			} else {
				final ProductCategory parentCategory = catalog.getCategoryById(c.getParentCategoryId());
				if (parentCategory!=null && !parentCategory.equals(ProductCategory.unknownCategory)) {
					parent = parentCategory.getName();
				} else {
					parent = "";
				}
			}
			b.append("<tr>");
				b.append("<td align=\"center\"><a href=\"product_category?id="+c.getId()+"\"><img src=\"images/edit_icon.png\"/></a></td>");
				b.append("<td align=\"right\">"+ sortOrder +"</td>");
				b.append("<td align=\"right\">"+ c.getId() +"</td>");
				b.append("<td align=\"left\"><a href=\"product_category?id="+c.getId()+"\">"+ escapeHtml(c.getName()) +"</a></td>");
				
				// The path is plain string concatenation, so iconPath must end in a separator. A
				// directory with that name does not count, because the entry must also be a
				// regular file.
				final File f = new File(iconPath + c.getIconFilename());
				final boolean iconExists = (f.exists() && f.isFile());
				b.append("<td align=\"center\">"+ (iconExists?"OK":"") +b1);
				b.append("<td align=\"center\">"+ (c.isDeprecated()?"Καταργήθηκε":"") +b1);
				b.append("<td align=\"left\">"+ escapeHtml(parent) +b1);
			b.append("</tr>");
			b.append('\n');
		}
		
		// draw the page
		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("product_category_list.html");
		replaceAll(t, "$$tableRows$$", b.toString() );
		
		return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
