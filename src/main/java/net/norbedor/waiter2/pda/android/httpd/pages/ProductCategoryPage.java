/*
 * Serves /product_category, which shows and edits one category. Action "edit" rebuilds an existing
 * category from the form, puts it at position sortOrder-1 and stores the catalog. Action "new"
 * does the same with a freshly allocated id. Any other action only displays. The form afterwards
 * is blank, in "new" mode, when no valid category is known. Otherwise it is filled from the
 * category, including a just-saved one, in "edit" mode.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class ProductCategoryPage extends WebPage {
	public ProductCategoryPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/product_category" ;
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
											String uri, String method, Properties headers, Properties parameters)
				throws Exception {
		
		final String action = parameters.getProperty("action","");
		// With no sortOrder sent, 9999 is used, so index 9998 is passed to addOrReplaceCategory.
		final int sortOrder = parseInt( parameters.getProperty("sortOrder", "9999"), 9999);
		final int id = parseInt( parameters.getProperty("id", ""), -9999);
		final String name = parameters.getProperty("name", "").trim();
		final String iconFilename = parameters.getProperty("iconFilename", "").trim();
		final boolean isDeprecated = parameters.getProperty("isDeprecated","").equals("true");

		final int parentCategoryId = parseInt( parameters.getProperty("parentCategoryId", ""), 0);
		
		final ProductCatalog catalog = controller.getState().getCatalog();
		ProductCategory c = catalog.getCategoryById(id);
		final ProductCategory parentCategory = catalog.getCategoryById(parentCategoryId);
		// Any parent id that finds no real category makes the category a root.
		final boolean isRootCategory = (parentCategory==null || parentCategory.equals(ProductCategory.unknownCategory)) ? true : false;
		
		// Edit needs an existing category. Otherwise it answers 400 before anything is changed or
		// stored.
		if (action.equals("edit")) {
			// perform update
			if (c==null || c.equals(ProductCategory.unknownCategory))
				return new HttpResponse("400 Bad Request", "text/plain", "wrong parameters");
			
			// A new object built only from form values replaces the old category rather than
			// modifying it.
			final ProductCategory editedCategory = new ProductCategory(id, name, iconFilename, isDeprecated, isRootCategory, parentCategoryId, null);
			catalog.addOrReplaceCategory(editedCategory, sortOrder-1);
			controller.getStorage().storeCatalog(catalog);
			// Reassigning c makes the form below show what was just saved.
			c = editedCategory;
		} else if (action.equals("new")) {
			// create a new category
			final int newId = catalog.getNewCategoryId();
			final ProductCategory newCategory = new ProductCategory(newId, name, iconFilename, isDeprecated, isRootCategory, parentCategoryId, null);
			catalog.addOrReplaceCategory(newCategory, sortOrder-1);
			controller.getStorage().storeCatalog(catalog);
			c = newCategory;
		}

		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("product_category.html");
		// The blank form appears only when the id matched no category and the action was neither
		// edit nor new.
		if (c==null || c.equals(ProductCategory.unknownCategory)) {
			// show empty form - this is a NEW category
			final String parentCategorySelect = selectCategory("parentCategoryId", catalog.getProductCategories(), -1, -1, false, true);

			replaceAll(t, "$$action$$", "new");
			replaceAll(t, "$$sortOrder$$", "9999");

			replaceAll(t, "$$id$$", "-");
			replaceAll(t, "$$name$$", "");
			replaceAll(t, "$$iconFilename$$", "");
			replaceAll(t, "$$icon$$", "");
			replaceAll(t, "$$isDeprecated$$", checkbox("isDeprecated", false));
			replaceAll(t, "$$parentCategorySelect$$", parentCategorySelect);
		} else {
			// show existing category info
			final String parentCategorySelect = selectCategory("parentCategoryId", catalog.getProductCategories(), c.isRootCategory() ? -1 : c.getParentCategoryId(), c.getId(), false, true);
			replaceAll(t, "$$action$$", "edit");
			// Shows the current index plus one. Resubmitting unchanged keeps the position: index 4
			// is shown as 5, and the edit then passes 5-1 = 4.
			replaceAll(t, "$$sortOrder$$", (catalog.getCategoryIndex(c.getId()) + 1));
			
			replaceAll(t, "$$id$$", c.getId() );
			replaceAll(t, "$$name$$", escapeHtml(c.getName()));
			replaceAll(t, "$$iconFilename$$", escapeHtml(c.getIconFilename()) );
			// The filename is URL-encoded so it stays a single icons?file= query value.
			replaceAll(t, "$$icon$$", "<img src=\"icons?file="+ URLEncoder.encode(c.getIconFilename()) +"\" />" );
			replaceAll(t, "$$isDeprecated$$", checkbox("isDeprecated", c.isDeprecated()) );
			replaceAll(t, "$$parentCategorySelect$$", parentCategorySelect );
		}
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
