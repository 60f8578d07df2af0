/*
 * Serves the /backup admin page, which exports orders in a date range, deletes orders in a range,
 * or renders the form. The type parameter picks the branch. backupOrder either writes the range to
 * a file under the application's backup path and redirects with a message, or streams it as a
 * download. deleteOrder removes the range and redirects with the deleted count. Anything else,
 * including a range whose numbers fail to parse, renders backup.html. The redirects carry a msg
 * parameter that the form branch shows in a browser alert on load, so the actions and the form
 * work together through that round trip.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class BackupPage extends WebPage {

	public BackupPage(MyLoggerInterface logger,
			Waiter2AndroidController controller) {
		super(logger, controller);
	}

	public String getUri() {
		return "/backup";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
			String uri, String method, Properties headers, Properties parms)
			throws Exception {

		String type = parms.getProperty("type", "").trim();
		String fromDay = parms.getProperty("fromDay", "").trim();
		String fromMonth = parms.getProperty("fromMonth", "").trim();
		String fromYear = parms.getProperty("fromYear", "").trim();
		String toDay = parms.getProperty("toDay", "").trim();
		String toMonth = parms.getProperty("toMonth", "").trim();
		String toYear = parms.getProperty("toYear", "").trim();
		MyDate from = null;
		MyDate to = null;
		try {
			from = new MyDate(Integer.parseInt(fromYear), Integer
					.parseInt(fromMonth), Integer.parseInt(fromDay));
			to = new MyDate(Integer.parseInt(toYear), Integer
					.parseInt(toMonth), Integer.parseInt(toDay));
		} catch (NumberFormatException e) {
			// A missing or non-numeric field makes parseInt throw. If it fails on a to field after
			// from was built, clearing from stops the half-parsed range from being used, because
			// the backupOrder test needs both dates. So one bad field sends the request to the
			// form branch.
			from = null;
		}
		boolean storeToCard = parms.getProperty("backupOrderType", "").trim()
				.equalsIgnoreCase("storeToCard");

		String deleteFromDay = parms.getProperty("deleteFromDay", "").trim();
		String deleteFromMonth = parms.getProperty("deleteFromMonth", "")
				.trim();
		String deleteFromYear = parms.getProperty("deleteFromYear", "").trim();
		String deleteToDay = parms.getProperty("deleteToDay", "").trim();
		String deleteToMonth = parms.getProperty("deleteToMonth", "").trim();
		String deleteToYear = parms.getProperty("deleteToYear", "").trim();
		MyDate deleteFrom = null;
		MyDate deleteTo = null;
		try {
			deleteFrom = new MyDate(Integer.parseInt(deleteFromYear), Integer
					.parseInt(deleteFromMonth), Integer.parseInt(deleteFromDay));
			deleteTo = new MyDate(Integer.parseInt(deleteToYear), Integer
					.parseInt(deleteToMonth), Integer.parseInt(deleteToDay));
		} catch (NumberFormatException e) {
			// Same rule as the backup range: a failed delete range leaves deleteFrom null and
			// falls through to the form.
			deleteFrom = null;
		}

		HttpResponse response = null;
		if (type.equals("backupOrder") && from != null && to != null) {
			// A reversed range is swapped, not rejected. A from of the 10th and a to of the 1st
			// become 1st to 10th, so the file name and the query always run earliest first.
			if (from.after(to)) {
				MyDate tmp = from;
				from = to;
				to = tmp;
			}

			// The name is built from both formatted dates, so one range always maps to one name.
			// Storing the same range to the card again truncates and rewrites that file, since
			// FileOutputStream replaces an existing file.
			final String filename = "waiter2orderBackup_"
					+ KtelJseUtil.formatMachineDate(from) + "_"
					+ KtelJseUtil.formatMachineDate(to) + ".data";

			if (storeToCard) {
				// The file name is appended to the backup path with no separator, so that path is
				// expected to end with one.
				FileOutputStream out = new FileOutputStream(controller
						.getApplication().getBackupPath()
						+ filename);
				// The finally block closes the file even if backupOrders throws. The exception
				// still propagates, so no redirect is sent and a partly written file can remain.
				try {
					controller.getDataBaseHelper().backupOrders(from, to, out);
					out.flush();
				} finally {
					out.close();
				}
				// The message is Greek text passed in a query string, so it is URL-encoded as
				// UTF-8. The form branch reads it back as msg and shows it in an alert.
				String parameters = "backup?msg="
						+ URLEncoder
								.encode("Έγινε αποθήκευση του αρχείου "
										+ filename + " στην κάρτα.", "UTF-8");
				response = getRedirectResponse("backup", parameters);
			} else {
				// stream data
				final MyDate fromDate = from;
				final MyDate toDate = to;
				// The feeder runs later, when the response body is written, so the database is
				// read while sending. It captures fromDate and toDate because from and to are
				// reassigned by the swap and cannot be captured by the anonymous class.
				HttpResponse.OutputStreamFeeder outFeeder = new HttpResponse.OutputStreamFeeder() {
					public void feed(OutputStream out) throws IOException {
						controller.getDataBaseHelper().backupOrders(fromDate,
								toDate, out);
					}
				};
				response = new HttpResponse("200 OK",
						"application/octet-stream", outFeeder);
				// The attachment disposition makes the browser save the stream under the
				// range-based file name instead of displaying it.
				response.addHeader("Content-Disposition",
						"attachment; filename=\"" + filename + "\"");
			}

		} else if (type.equals("deleteOrder") && deleteFrom != null
				&& deleteTo != null) {
			if (deleteFrom.after(deleteTo)) {
				MyDate tmp = deleteFrom;
				deleteFrom = deleteTo;
				deleteTo = tmp;
			}
			// deleteOrders returns the number of orders it removed, which is reported back in the
			// redirect message.
			int count = controller.getDataBaseHelper().deleteOrders(deleteFrom,
					deleteTo);
			String parameters = "backup?msg="
					+ URLEncoder.encode("Έγινε διαγραφή "
							+ count + " παραγγελιών", "UTF-8");
			response = getRedirectResponse("backup", parameters);

		} else {

			// load template
			StringBuffer page = loadHtmlTemplateWithHeaderAndTail("backup.html");

			// custom processing
			String msg = parms.getProperty("msg", "").trim();
			String bodyParameters = "";
			// The alert is added only when msg is non-empty, which happens on the page reached by
			// the backup-to-card or delete redirects.
			if (msg.length() > 0) {
				bodyParameters = "onLoad=\"alert('" + escapeForAlert(msg) + "')\"";
			}
			replaceAll(page, "$$bodyParameters$$", bodyParameters);

			// Each stats row is used as a date in slot 0 and an order count in slot 1. Rows of
			// other types fail the casts below with ClassCastException.
			List<Object[]> stats = controller.getDataBaseHelper()
					.getOrderStats();

			List<String> days = Arrays.asList(new String[] { "1", "2", "3",
					"4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
					"15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
					"25", "26", "27", "28", "29", "30", "31" });
			List<String> months = Arrays.asList(new String[] { "1", "2", "3",
					"4", "5", "6", "7", "8", "9", "10", "11", "12" });
			List<String> years = new ArrayList<String>();
			// Collects each distinct year from the stats in order of first appearance. Today's
			// year is appended if missing, so the year selects always offer the current year even
			// when there are no orders.
			for (Object[] stat : stats) {
				String year = ((Integer) (((MyDate) stat[0]).getYearMonthDay())[0])
						.toString();
				if (!years.contains(year)) {
					years.add(year);
				}
			}
			// getYearMonthDay is read as year, month, day. Integer.toString gives no leading
			// zeros, so today's values match the option strings: day 5 becomes "5", which is an
			// entry in days.
			int today[] = new MyDate().getYearMonthDay();
			String todayDay = ((Integer) today[2]).toString();
			String todayMonth = ((Integer) today[1]).toString();
			String todayYear = ((Integer) today[0]).toString();
			if (!years.contains(todayYear)) {
				years.add(todayYear);
			}

			StringBuffer fromDateSelect = new StringBuffer();
			fromDateSelect.append(select("fromDay", days, todayDay));
			fromDateSelect.append(select("fromMonth", months, todayMonth));
			fromDateSelect.append(select("fromYear", years, todayYear));
			replaceAll(page, "$$fromDateSelect$$", fromDateSelect.toString());

			StringBuffer toDateSelect = new StringBuffer();
			toDateSelect.append(select("toDay", days, todayDay));
			toDateSelect.append(select("toMonth", months, todayMonth));
			toDateSelect.append(select("toYear", years, todayYear));
			replaceAll(page, "$$toDateSelect$$", toDateSelect.toString());

			// File.list returns null when the path is not a readable directory. That case becomes
			// an empty list, so the restore select is rendered with no files.
			String[] backupFiles = new File(controller.getApplication()
					.getBackupPath()).list();
			List<String> files;
			if (backupFiles == null) {
				files = new ArrayList<String>(0);
			} else {
				files = Arrays.asList(backupFiles);
			}
			replaceAll(page, "$$restoreOrderBackupFromCardSelect$$", select(
					"filename", files, ""));

			StringBuffer deleteFromDateSelect = new StringBuffer();
			deleteFromDateSelect
					.append(select("deleteFromDay", days, todayDay));
			deleteFromDateSelect.append(select("deleteFromMonth", months,
					todayMonth));
			deleteFromDateSelect
					.append(select("deleteFromYear", years, todayYear));
			replaceAll(page, "$$deleteFromDateSelect$$", deleteFromDateSelect
					.toString());

			StringBuffer deleteToDateSelect = new StringBuffer();
			deleteToDateSelect.append(select("deleteToDay", days, todayDay));
			deleteToDateSelect.append(select("deleteToMonth", months,
					todayMonth));
			deleteToDateSelect.append(select("deleteToYear", years, todayYear));
			replaceAll(page, "$$deleteToDateSelect$$", deleteToDateSelect
					.toString());

			StringBuffer tableRows = new StringBuffer();
			// One table row per stats entry: the date in short form, left-aligned, then its order
			// count, right-aligned.
			for (Object[] row : stats) {
				tableRows.append("<td align=\"left\">"
						+ ((MyDate) row[0]).toShortestString() + "</td>");
				tableRows.append("<td align=\"right\">" + ((Integer) row[1]).intValue()
						+ "</td>");
				tableRows.append("</tr>");
				tableRows.append('\n');
			}
			replaceAll(page, "$$tableRows$$", tableRows.toString());

			response = new HttpResponse("200 OK", "text/html; charset=UTF-8",
					page.toString());
		}
		return response;
	}

	// escapes text for a single-quoted JavaScript string inside a double-quoted HTML attribute
	private static String escapeForAlert(String text) {
		// The browser decodes the attribute's HTML entities before the script runs, so the text is
		// escaped for JavaScript first and for HTML last. Example: it's <ok> becomes it\'s
		// &lt;ok&gt;, which the attribute turns back into it\'s <ok>, and the alert shows it's
		// <ok>.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n")
				.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
}
