/*
 * Shows and saves a single catalog product. Every form field is parsed from the request
 * parameters. With action=edit the fields replace an existing product, and with action=new they
 * create a product under a fresh id; in both cases the catalog is stored before the page is
 * rendered. The product.html template is then filled in one of two ways. For a known product it
 * gets that product's values and action edit, so the next submit updates it. Otherwise it gets
 * blank defaults and action new.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.dataobjects.CatalogFromCsv;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class ProductPage extends WebPage {

	public ProductPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/product";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress, String uri,
			String method, Properties headers, Properties parameters)
			throws Exception {
		String action = parameters.getProperty("action","");
		// sortOrder is the one-based position the user sees; it becomes a zero-based index only
		// when it is handed to the catalog below.
		int sortOrder = parseInt(parameters.getProperty("sortOrder", "9999"), 9999);
		// An absent or unparsable id falls back to -9999, and that value is used only for the
		// catalog lookup below.
		int id = parseInt(parameters.getProperty("id", ""), -9999);
		String name = parameters.getProperty("name", "").trim();
		String iconFilename = parameters.getProperty("iconFilename", "").trim();
		int categoryId = parseInt(parameters.getProperty("categoryId", ""), 0);
		List<Integer> linkedProductIds = CatalogFromCsv.parseIntList(parameters.getProperty("linkedProductIds", ""));
		float price = KtelJseUtil.parseFloat(parameters.getProperty("price", "0").trim());
		float ownConsumptionPrice = KtelJseUtil.parseFloat(parameters.getProperty("ownConsumptionPrice", "0").trim());
		float vatPercentage = KtelJseUtil.parseFloat(parameters.getProperty("vatPercentage", "0").trim());
		int cashRegisterDepartmentId = parseInt(parameters.getProperty("cashRegisterDepartmentId", ""),1);
		int availability = parseInt(parameters.getProperty("availability",""), 0);
		int priority = parseInt(parameters.getProperty("priority",""), 0);
		List<Integer> producerIds = CatalogFromCsv.parseIntList(parameters.getProperty("producerId", ""));
		List<ProductChoice> choices = new Vector<ProductChoice>();
		// Choices come from the numbered fields choice1 to choice99. Blank or missing fields are
		// skipped, so the gaps close up: if only choice1 and choice3 are filled, the list has two
		// entries.
		for(int i=1;i<100;i++){
			String string = parameters.getProperty("choice"+i);
			if(string != null){
				string = string.trim();
				if(string.length() != 0){
					choices.add(CatalogFromCsv.parceChoice(string));
				}
			}
		}
		
		Product p = null;
		ProductCatalog catalog = controller.getState().getCatalog();
		// When the action is neither edit nor new, this lookup alone decides whether the form
		// shows an existing product or a blank new one.
		p = catalog.getProductById(id);
		if(action.equals("edit")){
			// Editing needs an existing product; an unknown id returns a plain-text 400 and leaves
			// the catalog unchanged.
			if(p == null || p.equals(Product.unknownProduct)){
				return new HttpResponse("400 Bad Request", "text/plain", "wrong parameters");
			}else{
				// Every field is rebuilt from the request, so a field left out of the submitted
				// form takes its parse default, such as an empty name or category 0, instead of
				// keeping the old value.
				Product editedProduct = new Product(
						id, 
						name, 
						iconFilename, 
						categoryId, 
						linkedProductIds, 
						price, 
						ownConsumptionPrice, 
						vatPercentage, 
						cashRegisterDepartmentId, 
						choices, 
						availability, 
						priority, 
						producerIds,
						null);
				// A sortOrder of 1 becomes index 0. The catalog is stored through the controller's
				// storage right after the change.
				catalog.addOrReplaceProduct(editedProduct,sortOrder-1);
				controller.getStorage().storeCatalog(catalog);
				// Pointing p at the saved product makes the page below render it again as an edit
				// form.
				p = editedProduct;
			}
		}else if(action.equals("new")){
			// New products get their id from the catalog; any id sent with the request is not used
			// for them.
			int newId = catalog.getNewProductId();
			Product newProduct = new Product(
					newId, 
					name, 
					iconFilename, 
					categoryId, 
					linkedProductIds, 
					price, 
					ownConsumptionPrice, 
					vatPercentage, 
					cashRegisterDepartmentId, 
					choices, 
					availability, 
					priority, 
					producerIds,
					null);
			catalog.addOrReplaceProduct(newProduct,sortOrder-1);
			controller.getStorage().storeCatalog(catalog);
			// After creation the page shows the new product with action edit, so submitting the
			// form again updates it instead of adding another product.
			p = newProduct;
		}
		
		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("product.html");
		if(p != null && !p.equals(Product.unknownProduct)){
			String categorySelect = selectCategory("categoryId", catalog.getProductCategories(), p.getCategoryId(), -1, false, false);
			replaceAll(t, "$$action$$", "edit");
			// The shown position is the product's zero-based catalog index plus one, the inverse
			// of the sortOrder-1 used when saving.
			replaceAll(t, "$$sortOrder$$", catalog.getProductIndex(p.getId())+1);
			replaceAll(t, "$$id$$", p.getId());
			replaceAll(t, "$$name$$", escapeHtml(p.getName()));
			replaceAll(t, "$$iconFilename$$", escapeHtml(p.getIconFilename()));
			// The single-argument URLEncoder.encode encodes the filename for the query string with
			// the platform's default charset.
			replaceAll(t, "$$icon$$", "<img src=\"icons?file=" + URLEncoder.encode(p.getIconFilename()) + "\" />");
			replaceAll(t, "$$categorySelect$$", categorySelect);
			replaceAll(t, "$$linkedProductIds$$", CatalogFromCsv.toString(p.getLinkedProductIds()));
			replaceAll(t, "$$price$$", KtelUtil.formatPrice((float)p.getPrice()));
			replaceAll(t, "$$ownConsumptionPrice$$", KtelUtil.formatPrice((float)p.getOwnConsumptionPrice()));
			replaceAll(t, "$$vatPercentage$$", KtelUtil.formatFloatWithCommaAndTwoDecimalsIfNeeded((float)p.getVatPercentage()));
			replaceAll(t, "$$cashRegisterDepartmentId$$", String.valueOf(p.getCashRegisterDepartmentId()));
			replaceAll(t, "$$availability$$", String.valueOf(p.getAvailability()));
			replaceAll(t, "$$priority$$", String.valueOf(p.getPriority()));
			replaceAll(t, "$$producerId$$", CatalogFromCsv.toString(p.getProducerIds()));
			List<ProductChoice> c = p.getChoices();
			// Existing choices fill the placeholders from choice1 upward, and the rest up to
			// choice100 are blanked so no $$ marker is left in the page. With two choices, choice3
			// to choice100 become empty.
			for(int i=0;i<c.size();i++){
				replaceAll(t, "$$choice" + (i+1) + "$$", escapeHtml(CatalogFromCsv.toString(c.get(i))));
			}
			for(int i=c.size();i<100;i++){
				replaceAll(t, "$$choice" + (i+1) + "$$", "");
			}
		}else{
			String categorySelect = selectCategory("categoryId", catalog.getProductCategories(), -1, -1, false, false);
			replaceAll(t, "$$action$$", "new");
			replaceAll(t, "$$sortOrder$$", "9999");
			replaceAll(t, "$$id$$", "-");
			replaceAll(t, "$$name$$", "");
			replaceAll(t, "$$iconFilename$$", "");
			replaceAll(t, "$$icon$$", "");
			replaceAll(t, "$$categorySelect$$", categorySelect);
			replaceAll(t, "$$linkedProductIds$$", "");
			// These are the defaults for a new product; the prices are written with a comma as the
			// decimal separator.
			replaceAll(t, "$$price$$", "0,00");
			replaceAll(t, "$$ownConsumptionPrice$$", "0,00");
			replaceAll(t, "$$vatPercentage$$", "0");
			replaceAll(t, "$$cashRegisterDepartmentId$$", "1");
			replaceAll(t, "$$availability$$", String.valueOf(9999));
			replaceAll(t, "$$priority$$", String.valueOf(50));
			replaceAll(t, "$$producerId$$", String.valueOf(1));
			for(int i=0;i<100;i++){
				replaceAll(t, "$$choice" + (i+1) + "$$", "");
			}
		}
		return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
	}

	/**
	 * This is the same escaping as on the list page: & goes first so that later entities are not
	 * escaped twice, and a null input passes through unchanged.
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
