/*
 * Serves the app's admin web interface over HTTP: start runs an HttpServer on the given port with
 * this object as responder, and respond routes each request. Checks run in a fixed order:
 * disabled, remote-address restriction, login page, session cookie, then the root, the registered
 * pages by exact URI, and finally files from the www assets folder. The disabled and
 * localhost-only switches are read from the app preferences on every request, so a change applies
 * to the next request without restarting. Every page shares the logger and controller, and only
 * the login page also gets the session controller.
 */
package net.norbedor.waiter2.pda.android.httpd;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponder;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;
import gr.cyralix.ktel.tracking.server.http.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.pages.BackupPage;
import net.norbedor.waiter2.pda.android.httpd.pages.CashRegisterPage;
import net.norbedor.waiter2.pda.android.httpd.pages.DownloadPage;
import net.norbedor.waiter2.pda.android.httpd.pages.IconPage;
import net.norbedor.waiter2.pda.android.httpd.pages.LoginPage;
import net.norbedor.waiter2.pda.android.httpd.pages.MainPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ProducersPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ProductCategoryListPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ProductCategoryPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ProductListPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ProductPage;
import net.norbedor.waiter2.pda.android.httpd.pages.ReportsPage;
import net.norbedor.waiter2.pda.android.httpd.pages.RestorePage;
import net.norbedor.waiter2.pda.android.httpd.pages.TablesPage;
import net.norbedor.waiter2.pda.android.httpd.pages.UploadPage;
import net.norbedor.waiter2.pda.android.httpd.pages.WaitersPage;

public class Waiter2PdaAndroidHttpd implements HttpResponder {

	private MyLoggerInterface logger;
	private Waiter2AndroidController controller;
	private int port;
	private SessionController seasonController;
	private List<WebPage> pages;
	private WebPage mainPage;
	private WebPage loginPage;

	public Waiter2PdaAndroidHttpd(MyLoggerInterface logger, Waiter2AndroidController controller, int port) {
		this.logger = logger;
		this.controller = controller;
		this.port = port;
		logger.debug("Constructing Httpd");
		seasonController = new SessionController();
		// Pages are matched in insertion order by exact URI, and the first match wins. The login
		// page is kept out of this list because it is handled before the session check.
		pages = new Vector<WebPage>();
		mainPage = new MainPage(logger, controller);
		pages.add(mainPage);
		pages.add(new TablesPage(logger, controller));
		pages.add(new WaitersPage(logger, controller));
		pages.add(new ProducersPage(logger, controller));
		pages.add(new CashRegisterPage(logger, controller));
		pages.add(new ProductCategoryListPage(logger, controller));
		pages.add(new ProductCategoryPage(logger, controller));
		pages.add(new ProductListPage(logger, controller));
		pages.add(new ProductPage(logger, controller));
		pages.add(new ReportsPage(logger, controller));
		pages.add(new IconPage(logger, controller));
		pages.add(new DownloadPage(logger, controller));
		pages.add(new UploadPage(logger, controller));
		pages.add(new BackupPage(logger, controller));
		pages.add(new RestorePage(logger, controller));
		loginPage = new LoginPage(logger, controller, seasonController);
	}

	public int getPort() {
		return port;
	}

	public boolean isDisabled() {
		return controller.getApplication().getPreferences().isHttpdDisabled();
	}

	public void setDisabled(boolean disabled) {
		controller.getApplication().getPreferences().setHttpdDisabled(disabled);
	}

	public boolean isLocalhostOnly() {
		return controller.getApplication().getPreferences().isHttpdLocalhostOnly();
	}

	public void setLocalhostOnly(boolean localhostOnly) {
		controller.getApplication().getPreferences().setHttpdLocalhostOnly(localhostOnly);
	}

	public void start() throws IOException {
		HttpServer s = new HttpServer(logger, port, this);
		s.setDaemon(false);
		s.start();
	}

	@SuppressWarnings("resource")
	@Override
	public HttpResponse respond(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters) {
		HttpResponse response;
		// The disabled and localhost-only checks come before the login page, so even login is
		// refused when either applies.
		if (isDisabled())
			response = new HttpResponse("403 Forbidden", "text/plain", "httpd is disabled");
		else if (isLocalhostOnly() && !remoteAddress.isLoopbackAddress())
			response = new HttpResponse("403 Forbidden", "text/plain", "httpd is disabled from remote devices");
		else if (uri.equalsIgnoreCase(loginPage.getUri()))
			response =  loginPage.respond(remoteAddress, uri, method, headers, parameters);
		else if (!seasonController.containsSession(headers))
			response =  WebPage.getRedirectResponse("login", "login");
		else {
			// An empty URI or "/" goes to the main page, which is also the first entry in pages.
			if (uri.length() == 0 || uri.equals("/"))
				response =  mainPage.respond(remoteAddress, uri, method, headers, parameters);   
			else {
				for (WebPage page : pages) {
					// Returning here skips the shared return at the end, and the page's own
					// respond already turns its errors into a 500 response.
					if (uri.equals(page.getUri()))
						return page.respond(remoteAddress, uri, method, headers, parameters);
				}
				// no page matches, serve the asset file under www
				try {
					// The URI is appended to "www" unchanged, so "/img/a.png" opens asset
					// "www/img/a.png". The open stream goes into the response and is not closed
					// here, which is why the resource warning is suppressed.
					InputStream in = controller.getAssets().open("www" + uri);
					String mime;
					// The MIME type comes only from a case-sensitive extension, so an unlisted one
					// such as ".css" or ".PNG" is sent as application/octet-stream.
					if (uri.endsWith(".png"))
						mime = "image/png";
					else if (uri.endsWith(".jpg"))
						mime = "image/jpeg";
					else if (uri.endsWith(".gif"))
						mime = "image/gif";
					else if (uri.endsWith(".html"))
						mime = "text/html";
					else if (uri.endsWith(".txt"))
						mime = "text/plain";
					else
						mime = "application/octet-stream";
					return new HttpResponse("200 OK", mime, in);
				} catch (IOException e) {
					return new HttpResponse("404 Not Found", "text/plain", "file not found");
				}
			}
		}
		return response;
	}

}
