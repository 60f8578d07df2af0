/*
 * Serves the settings page at /main. When action is "edit" (any letter case), it writes the
 * terminal settings straight to the controller and changes the shared Restaurant only where a
 * submitted value differs or is new. It stamps and stores the restaurant only if one of its fields
 * changed. It then always fills main.html from the current controller and restaurant state, so the
 * page shows the values left after any edit. An optional msg parameter is shown as a browser alert
 * when the page loads.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class MainPage extends WebPage {
	public MainPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/main" ;
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
											String uri, String method, Properties headers, Properties parameters)
				throws IOException {
		
		// check if params are set. if so change the settings!
		
		Restaurant r = controller.getState().getRestaurant();
		// Set only by restaurant fields; it decides whether the restaurant is stamped and stored.
		// Terminal settings go to the controller whether or not this is set.
		boolean restaurantEdited = false;

		final String action = parameters.getProperty("action", "").trim();
		final String terminalName = parameters.getProperty("terminalName", "").trim();
		final String otherTerminalAddressesStr = parameters.getProperty("otherTerminalAddresses", "");
		// Not trimmed here. A missing or empty parameter splits to a single empty string, and the
		// display loop below skips blank entries.
		final String otherTerminalAddresses[] = otherTerminalAddressesStr.split(",");
		// Only the exact text "true" turns the alert on, so an unchecked, unsent checkbox becomes
		// false on edit.
		final boolean syncSuccessAlert = parameters.getProperty("syncSuccessAlert", "").equals("true");
		int minWifiLevel = parseInt(parameters.getProperty("minWifiLevel", "0"), 0);
		final String restaurantName = parameters.getProperty("restaurantName", "").trim();
		final String shiftStartTimes = parameters.getProperty("shiftStartTimes", "").trim();
		final String newAdminPassword = parameters.getProperty("newAdminPassword", "").trim();
				
		// Any other action, including none, skips all changes and only renders the page.
		if (action.equalsIgnoreCase("edit")) {
			// A blank name keeps the current one. The addresses, alert flag and Wi-Fi level below
			// are overwritten on every edit, so leaving those fields out of the form resets them.
			if (terminalName.length()>0) {
				controller.setTerminalName(terminalName);
			}
			controller.setOtherTerminalAddresses(otherTerminalAddresses);
			controller.setSyncSuccessAlert(syncSuccessAlert);
			
			// Clamps the level to 0..100: 150 becomes 100 and -5 becomes 0.
			if (minWifiLevel<0) {
				minWifiLevel = 0;
			} else if (minWifiLevel>100) {
				minWifiLevel=100;
			}
			controller.setMinWifiLevel(minWifiLevel);
			
			if (restaurantName.length()>0) {
				if (!restaurantName.equals(r.getName())) {
					r.setName(restaurantName);
					restaurantEdited = true;
				}
			}
			if (shiftStartTimes.length()>0) {
				// Comparing with the current text form avoids a needless store when the field is
				// resubmitted unchanged. A value that parses to no times leaves the old times in
				// place.
				if (!shiftStartTimes.equals(r.getWaiterShiftStartTimesAsString())) {
					List<Integer> times = Restaurant.parseWaiterShiftStartTimes(shiftStartTimes);
					if (times.size()>0) {
						r.setWaiterShiftStartTimesInMin(times);
						restaurantEdited = true;
					}
				}
			}
			// There is no comparison here, so any non-empty password counts as an edit and
			// triggers a store.
			if (newAdminPassword.length()>0) {
				r.setAdminPassword(newAdminPassword); 
				restaurantEdited = true;
			}
		} 
		
		// The timestamp and the single store happen only after all fields have been applied.
		if (restaurantEdited) {
			r.setLastEditTime(new Date());
			controller.getStorage().storeRestaurant(r);			
		}
		
		// draw the page
		StringBuffer t = loadHtmlTemplateWithHeaderAndTail("main.html");

		String msg = parameters.getProperty("msg","").trim();
		final String bodyParameters;
		// The message sits in a single-quoted JavaScript string inside a double-quoted attribute,
		// so it needs both kinds of escaping.
		if (msg.length()>0)
			bodyParameters = "onLoad=\"alert('"+escapeForAlertAttribute(msg)+"')\"";
		else 
			bodyParameters = "";			
			
		replaceAll(t, "$$bodyParameters$$", bodyParameters);
		replaceAll(t, "$$terminalId$$", controller.getTerminalIdFormatedWithChecksum());
		replaceAll(t, "$$terminalName$$", escapeHtml(controller.getTerminalName()));
		replaceAll(t, "$$syncSuccessAlertCheckbox$$", checkbox("syncSuccessAlert", controller.getSyncSuccessAlert() ));
		replaceAll(t, "$$minWifiLevel$$", String.valueOf(controller.getMinWifiLevel()) );
		
		// Joins the stored addresses with ", ", trimming each and dropping blanks. For example ["
		// a", "", "b"] gives "a, b".
		StringBuffer otherTerminalAddresses1 = new StringBuffer();
		List<String> list = controller.getOtherTerminalAddresses();
		for (String address1 : list) {
			address1 = address1.trim();
			if (address1.length()>0) {
				if (otherTerminalAddresses1.length()>0) {
					otherTerminalAddresses1.append(", ");
				}
				otherTerminalAddresses1.append(address1);
			}
		}
		replaceAll(t, "$$otherTerminalAddresses$$", escapeHtml(otherTerminalAddresses1.toString()) );
		replaceAll(t, "$$restaurantLastEditTime$$", KtelJseUtil.formatShortDateTime(controller.getState().getRestaurant().getLastEditTime()) );
		replaceAll(t, "$$restaurantName$$", escapeHtml(r.getName()));
		replaceAll(t, "$$shiftStartTimes$$", r.getWaiterShiftStartTimesAsString());
		replaceAll(t, "$$shiftDescriptions$$", r.getWaiterShiftDescriptionsAsString());
		replaceAll(t, "$$catalogLastEditTime$$", KtelJseUtil.formatShortDateTime(controller.getState().getCatalog().getLastEditTime()) );
		
		return new HttpResponse("200 OK", "text/html; charset=UTF-8", t.toString());
	}

	// escapes text for a single-quoted JavaScript string inside a double-quoted HTML attribute
	private static String escapeForAlertAttribute(String s) {
		// Works one character at a time, so a replacement is never escaped again. Backslash, quote
		// and line breaks get JavaScript escapes; characters that could end the attribute get HTML
		// entities. For example It's "x" becomes It\'s &quot;x&quot;.
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '"': sb.append("&quot;"); break;
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Null is returned as null. Only &, <, >, " and ' are replaced, so A&B becomes A&amp;B.
	 */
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
