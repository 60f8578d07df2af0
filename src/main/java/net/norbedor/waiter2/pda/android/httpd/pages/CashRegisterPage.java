/*
 * Serves the /cashRegister settings page. With action=edit it first copies the submitted fields
 * into the restaurant object and the application preferences and stores the restaurant. Then, for
 * every request, it fills cashRegister.html with selects and a text field showing the current
 * values. Because saving happens before rendering, the page returned after an edit already shows
 * the new settings.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.Receipt;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.Waiter2Preferences;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class CashRegisterPage extends WebPage {

	public CashRegisterPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	public String getUri() {
		return "/cashRegister";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
			String uri, String method, Properties headers, Properties parms)
			throws Exception {

		String action = parms.getProperty("action", "");

		Restaurant restaurant = controller.getState().getRestaurant();
		Waiter2Preferences preferences = controller.getApplication()
				.getPreferences();

		if (action.equals("edit")) {
			// Whether the register is active is kept in the application preferences, not on the
			// restaurant, so the storeRestaurant call below does not cover it.
			String cashRegisterIsActive = parms.getProperty(
					"cashRegisterIsActive", "false").trim();
			preferences
					.setCashRegisterIsActive(cashRegisterIsActive
							.equalsIgnoreCase("true"));

			// A missing type defaults to "0". A non-numeric value makes parseInt throw
			// NumberFormatException, which leaves the method before the restaurant is stored,
			// though the preference set above has already been applied.
			String cashRegisterType = parms
					.getProperty("cashRegisterType", "0");
			cashRegisterType = cashRegisterType.trim();
			restaurant.setCashRegisterType(Integer.parseInt(cashRegisterType));

			// Each boolean field is true only for "true", ignoring case, so "yes" counts as false.
			// A missing field takes its default: a missing receipt-on-bill or add-comments field
			// means true, but a missing active field means false.
			String cashRegisterReceiptOnBill = parms.getProperty(
					"cashRegisterReceiptOnBill", "true").trim();
			restaurant.setCashRegisterReceiptOnBill(cashRegisterReceiptOnBill
					.equalsIgnoreCase("true"));

			String cashRegisterPath = parms.getProperty("cashRegisterPath", "")
					.trim();
			restaurant.setCashRegisterPath(cashRegisterPath);

			// The value is stored as given. The form offers only "," and ".", and a missing field
			// defaults to ",".
			String cashRegisterYpodiastoli = parms.getProperty(
					"cashRegisterYpodiastoli", ",").trim();
			restaurant.setCashRegisterYpodiastoli(cashRegisterYpodiastoli);

			String cashRegisterAddComments = parms.getProperty(
					"cashRegisterAddComments", "true").trim();
			restaurant.setCashRegisterAddComments(cashRegisterAddComments
					.equalsIgnoreCase("true"));

			// Every save stamps the current time as the restaurant's last edit time before storing
			// it.
			restaurant.setLastEditTime(new Date());
			controller.getStorage().storeRestaurant(restaurant);
		}

		// load template
		StringBuffer page = loadHtmlTemplateWithHeaderAndTail("cashRegister.html");

		// custom processing
		replaceAll(
				page,
				"$$cashRegisterIsActiveSelect$$",
				select(
						"cashRegisterIsActive",
						Arrays.asList(new String[] {
								"Ενεργή",
								"Μη ενεργή" }),
						Arrays.asList(new String[] { "true", "false" }),
						preferences.getCashRegisterIsActive() ? "true"
								: "false"));

		// The selected option is found by using the restaurant's type id as an index into
		// Receipt.cashRegisterIds. The id must therefore be a valid index into that array, or an
		// ArrayIndexOutOfBoundsException is thrown.
		replaceAll(page, "$$cashRegisterTypeSelect$$", select(
				"cashRegisterType", Arrays.asList(Receipt.cashRegisterNames),
				Arrays.asList(Receipt.cashRegisterIds), Receipt.cashRegisterIds[restaurant
						.getCashRegisterTypeId()]));

		replaceAll(
				page,
				"$$cashRegisterReceiptOnBillSelect$$",
				select(
						"cashRegisterReceiptOnBill",
						Arrays.asList(new String[] {
								"ταυτόχρονα με τον λογαριασμό",
								"ταυτόχρονα με την παραγγελία" }),
						Arrays.asList(new String[] { "true", "false" }),
						restaurant.getCashRegisterReceiptOnBill() ? "true"
								: "false"));

		// The path is the only free text placed into the page. It goes through escapeHtml, while
		// the select values come from fixed lists.
		replaceAll(page, "$$cashRegisterPath$$", escapeHtml(restaurant
				.getCashRegisterPath()));

		replaceAll(
				page,
				"$$cashRegisterYpodiastoliSelect$$",
				select(
						"cashRegisterYpodiastoli",
						Arrays.asList(new String[] {
								"Κόμμα (,)",
								"Τελεία (.)" }),
						Arrays.asList(new String[] { ",", "." }),
						restaurant.getCashRegisterYpodiastoli()));

		replaceAll(
				page,
				"$$cashRegisterAddCommentsSelect$$",
				select(
						"cashRegisterAddComments",
						Arrays.asList(new String[] {
								"Ναι",
								"Όχι" }),
						Arrays.asList(new String[] { "true", "false" }),
						restaurant.getCashRegisterAddComments() ? "true"
								: "false"));

		HttpResponse response = new HttpResponse("200 OK",
				"text/html; charset=UTF-8", page.toString());
		return response;
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again. Example: a"b&c becomes a&quot;b&amp;c. A null path is returned unchanged.
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

}
