/*
 * Serves /login. A correct admin password, checked against the restaurant, redirects to main and
 * starts a session on that redirect. Otherwise it returns the login form and ends any session the
 * request carries.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.SessionController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class LoginPage extends WebPage {

	/**
	 * Holds the session controller used to start, detect and clear sessions.
	 */
	private SessionController seasonController;

	public LoginPage(MyLoggerInterface logger,
			Waiter2AndroidController controller,
			SessionController seasonController) {
		super(logger, controller);
		this.seasonController = seasonController;
	}

	public String getUri() {
		return "/login";
	}

	public HttpResponse respondWithError(InetAddress remoteAddress, String uri,
			String method, Properties headers, Properties parms)
			throws IOException {

		String password = parms.getProperty("password");
		// With no password parameter, such as on a first visit, the form is returned at once
		// without the delay.
		if (password != null) {
			Restaurant restaurant = controller.getState().getRestaurant();
			if (restaurant.verifyAdminPassword(password)) {
				HttpResponse response = getRedirectResponse("main", "main");
				seasonController.initializeSession(response);
				return response;
			}
			// delay after a wrong password
			try {
				// A wrong password holds this request for 4000 ms, 4 seconds, before the form is
				// returned, which slows repeated tries.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
		}
		InputStream login = controller.getAssets().open(
				"html_templates/login.html");
		HttpResponse response = new HttpResponse("200 OK",
				"text/html; charset=UTF-8", login);

		// Showing the form ends a session the request already has, so the user has to log in
		// again.
		if (seasonController.containsSession(headers)) {
			seasonController.clearSession(response);
		}

		return response;
	}

}
