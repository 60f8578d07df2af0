/*
 * Handles /restore requests that load orders back into the database through restoreOrders, taking
 * either uploaded bytes or a file named under the application's backup folder. Each outcome,
 * success or failure, ends in a redirect to the backup page with a URL-encoded message. On success
 * that message carries the count returned by restoreOrders.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Properties;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class RestorePage extends WebPage {

	public RestorePage(final MyLoggerInterface logger,
			final Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/restore";
	}

	@Override
	public HttpResponse respondWithError(final InetAddress remoteAddress,
			final String uri, final String method, final Properties header,
			final Properties parameters) throws Exception {

		// A missing type becomes the empty string, which matches neither branch and ends in the
		// wrong-type redirect. Both comparisons ignore case.
		final String type = parameters.getProperty("type", "");
		HttpResponse response;

		if (type.equalsIgnoreCase("orderBackup")) {
			final Object object = parameters.get("orderBackup");
			// The uploaded file is read with get rather than getProperty, because it arrives as a
			// byte array. A missing value or any non-byte value is rejected.
			if (object == null || !(object instanceof byte[])) {
				response = this
						.getRedirectResponse(
								"backup",
								"backup?msg="
										+ URLEncoder.encode(
												"wrong orderBackup parameter",
												"UTF-8"));
			} else {
				final byte[] xmlData = (byte[]) object;
				// Zero bytes is answered with a message asking for the backup file, and
				// restoreOrders is never called.
				if (xmlData.length == 0) {
					response = this
							.getRedirectResponse(
									"backup",
									"backup?msg="
											+ URLEncoder
													.encode("Εισάγετε το αρχείο ασφαλείας παραγγελιών.",
															"UTF-8"));
				} else {
					final ByteArrayInputStream in = new ByteArrayInputStream(
							xmlData);
					// n is the order count that restoreOrders reports. The stream reads from
					// memory only.
					final int n = this.controller.getDataBaseHelper()
							.restoreOrders(in);
					response = this.getRedirectResponse("backup",
							"backup?msg="
									+ URLEncoder.encode("Έγινε επαναφορά " + n
											+ " παραγγελιών", "UTF-8"));
				}
			}
		} else if (type.equalsIgnoreCase("orderBackupFromCard")) {
			this.controller.getApplication().getBackupPath();
			final String backupPath = String.valueOf(this.controller
					.getApplication().getBackupPath());
			// The filename is appended to the backup path string without inserting a separator.
			final File file = new File(backupPath
					+ parameters.getProperty("filename", ""));
			// The containment check comes before the existence checks, so a name that resolves
			// outside the backup folder is rejected even if the file exists. All four failures
			// share one message.
			if (!isInsideFolder(new File(backupPath), file) || !file.exists()
					|| !file.isFile() || !file.canRead()) {
				response = this.getRedirectResponse("backup",
						"backup?msg="
								+ URLEncoder
										.encode("Υπήρξε πρόβλημα με το αρχείο που επιλέξατε.",
												"UTF-8"));
			} else {
				final FileInputStream in = new FileInputStream(file);
				final int n;
				// The finally block closes the file even when restoreOrders throws. The exception
				// still propagates to the caller.
				try {
					n = this.controller.getDataBaseHelper().restoreOrders(in);
				} finally {
					in.close();
				}
				response = this.getRedirectResponse("backup",
						"backup?msg="
								+ URLEncoder.encode("Έγινε επαναφορά " + n
										+ " παραγγελιών", "UTF-8"));
			}
		} else {
			response = this
					.getRedirectResponse(
							"backup",
							"backup?msg="
									+ URLEncoder.encode(
											"wrong type parameter: [" + type
													+ "]", "UTF-8"));
		}

		return response;
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved. The base gets a trailing separator
	 * so that a sibling folder sharing its prefix does not match, and the base folder itself never
	 * matches. Example: base /sd/bk and file /sd/bk/../x give /sd/x against the prefix /sd/bk/, so
	 * the result is false.
	 */
	private static boolean isInsideFolder(final File base, final File file)
			throws IOException {
		final String basePath = base.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
