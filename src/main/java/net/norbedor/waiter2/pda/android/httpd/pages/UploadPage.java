/*
 * Serves /upload, which loads the catalog or the restaurant data from uploaded files chosen by the
 * type parameter. The catalog needs non-empty categories and products byte arrays, passed to
 * loadCatalogFromCsv. The restaurant needs one non-empty array, read by
 * loadRestaurantFromDataFile. Rejected input redirects to main with an encoded message, and
 * success redirects to the product category list or to main.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Properties;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class UploadPage extends WebPage {

	public UploadPage(final MyLoggerInterface logger,
			final Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/upload";
	}

	@Override
	public HttpResponse respondWithError(final InetAddress remoteAddress,
			final String uri, final String method, final Properties header,
			final Properties parameters) throws Exception {

		final String type = parameters.getProperty("type", "");
		HttpResponse response;

		if (type.equalsIgnoreCase("catalog")) {
			final Object categoriesObject = parameters.get("categories");
			final Object productsObject = parameters.get("products");
			// If either part is missing or not a byte array, the whole upload is rejected and
			// nothing is loaded.
			if (categoriesObject == null
					|| !(categoriesObject instanceof byte[])
					|| productsObject == null || !(productsObject instanceof byte[])) {
				response = this.getRedirectResponse("main", "main?msg="
						+ URLEncoder.encode("wrong categories-products parameters", "UTF-8"));
			} else {
				final byte[] categoriesData = (byte[]) categoriesObject;
				final byte[] productsData = (byte[]) productsObject;
				// If either file is empty, neither is loaded, and the message asks for both.
				if (categoriesData.length == 0 || productsData.length == 0) {
					response = this.getRedirectResponse("main", "main?msg="
							+ URLEncoder.encode("Εισάγετε και τα δύο αρχεία.", "UTF-8"));
				} else {
					final InputStream categories = new ByteArrayInputStream(categoriesData);
					final InputStream products = new ByteArrayInputStream(productsData);
					// Categories are passed first and products second. Any exception from loading
					// propagates out of the method.
					this.controller.getStorage().loadCatalogFromCsv(categories, products);
					response = this.getRedirectResponse("product category list", "product_category_list");
				}
			}

		} else if (type.equalsIgnoreCase("restaurant")) {
			final Object object = parameters.get("restaurant");
			if (object == null || !(object instanceof byte[])) {
				response = this.getRedirectResponse("main", "main?msg="
						+ URLEncoder.encode("wrong restaurant parameter", "UTF-8"));
			} else {
				final byte[] data = (byte[]) object;
				if (data.length == 0) {
					response = this.getRedirectResponse(
							"main",
							"main?msg="
									+ URLEncoder.encode("Εισάγετε το αρχείο δεδομένων επιχείρησης.", "UTF-8"));
				} else {
					// The in-memory bytes are wrapped in a DataInputStream for
					// loadRestaurantFromDataFile.
					final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					this.controller.getStorage().loadRestaurantFromDataFile(in);
					response = this.getRedirectResponse("main", "main");
				}
			}
		} else {
			// The unrecognised type is echoed between brackets, so a missing type shows as "[]".
			response = this.getRedirectResponse("main", "main?msg="
					+ URLEncoder.encode("wrong type parameter: [" + type + "]", "UTF-8"));
		}

		return response;
	}

}
