/*
 * Tracks a single login session for the built-in web server. One random id is held at a time, sent
 * to the browser as a sessionId cookie, and compared with the cookie header of later requests.
 * Starting a new session replaces the old id, so only the most recently started session is
 * accepted.
 */
package net.norbedor.waiter2.pda.android.httpd;

import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.security.SecureRandom;
import java.util.Properties;

public class SessionController {

	private static final String SESSION_KEY = "sessionId";
	private volatile String currentSessionId;
	private SecureRandom random = new SecureRandom();

	public SessionController() {
		this.random = new SecureRandom();
		clearSession(null);
	}
	
	public void clearSession(HttpResponse response) {
		// A null id means no session, and containsSession then rejects every request.
		currentSessionId = null;
		if (response != null) 
			response.addHeader("Set-Cookie", "sessionId=none");
	}

	public void initializeSession(HttpResponse response) {
		currentSessionId = String.valueOf(Math.abs(random.nextLong())); 
		response.addHeader("Set-Cookie", "sessionId=" + currentSessionId);
	}

	public boolean containsSession(Properties headers) {
		if (currentSessionId == null)
			return false;
		String cookie = headers.getProperty("cookie");
		if (cookie == null) 
			return false;
		// The cookie header is split on ';' and each part is trimmed, so "a=1; sessionId=42"
		// matches id 42; the part must equal the pair exactly.
		for (String part : cookie.split(";"))
			if (part.trim().equals("sessionId="+currentSessionId))
				return true;
		return false;
	}
	
}
