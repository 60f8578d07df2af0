/*
 * Serves /download, which exports the product categories or products as CSV, or the restaurant as
 * restaurant.waiter2data. The choice comes from the file parameter, matched case-insensitively,
 * and is sent as an attachment. The export is first written completely into an in-memory buffer
 * and then served from it, so the response is built only after the export has finished. An unknown
 * file value gets a 400 before anything is written.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;
import gr.cyralix.ktel.tracking.server.http.MyByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.dataobjects.CatalogFromCsv;
import net.norbedor.waiter2.pda.android.dataobjects.RestaurantStorage;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class DownloadPage extends WebPage {

	public DownloadPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	public String getUri() {
		return "/download";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
			String uri, String method, Properties headers, Properties parms)
			throws Exception {

		String file = parms.getProperty("file", "");
		String filename;
		// The buffer starts with 128 * 1024 = 131072 bytes of capacity.
		MyByteArrayOutputStream out = new MyByteArrayOutputStream(128 * 1024);
		if (file.equalsIgnoreCase("categories")) {
			filename = "categories.csv";
			ProductCatalog catalog = controller.getState().getCatalog();
			CatalogFromCsv.storeProductCategories(catalog
					.getProductCategories(), out);
		} else if (file.equalsIgnoreCase("products")) {
			filename = "products.csv";
			ProductCatalog catalog = controller.getState().getCatalog();
			CatalogFromCsv.storeProducts(catalog.getProducts(), out);
		} else if (file.equalsIgnoreCase("restaurant")) {
			filename = "restaurant.waiter2data";
			Restaurant restaurant = controller.getState().getRestaurant();
			RestaurantStorage.store(new DataOutputStream(out), restaurant);
		} else {
			HttpResponse response = new HttpResponse("400 Bad Request",
					"text/plain", "wrong parameters");
			return response;
		}
		// Flushes before the buffer is read, so every written byte is in it.
		out.flush();

		// The input stream reads getIndex() bytes of the buffer starting at offset 0.
		ByteArrayInputStream input = new ByteArrayInputStream(
				out.getBuffer(), 0, out.getIndex());
		HttpResponse response = new HttpResponse("200 OK",
				"application/octet-stream", input);
		// The download name always comes from the fixed names chosen above, never from the
		// request.
		response.addHeader("Content-Disposition", "attachment; filename=\""
				+ filename + "\"");
		return response;
	}
}
