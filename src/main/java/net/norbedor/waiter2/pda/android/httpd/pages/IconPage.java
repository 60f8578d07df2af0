/*
 * Serves images under /icons from the application's icon directory, naming the file in the file
 * parameter. The name must end in .png, .jpg or .gif, which also sets the content type. The
 * resolved file must lie inside the icon directory and be an existing regular file. Every other
 * case gets 400 "wrong parameters".
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class IconPage extends WebPage {

	public IconPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		super(logger, controller);
	}
	
	public String getUri() {
		return "/icons";
	}

	@Override
	public HttpResponse respondWithError(InetAddress remoteAddress,
			String uri, String method, Properties headers, Properties parms) throws Exception {
		String file = parms.getProperty("file", "").trim();
		HttpResponse response;

		if (file.length() == 0) {
			response = new HttpResponse("400 Bad Request", "text/plain", "wrong parameters");
		} else {
			String mime;
			if (file.endsWith(".png")) {
				mime = "image/png";
			} else if (file.endsWith(".jpg")) {
				mime = "image/jpeg";
			} else if (file.endsWith(".gif")) {
				mime = "image/gif";
			} else {
				response = new HttpResponse("400 Bad Request", "text/plain", "wrong parameters");
				return response;
			}

			String iconPath = controller.getApplication().getIconPath();
			// The name is appended to the icon path with no separator. With an empty icon path,
			// the file resolves against the working directory, and "." is used as the base so the
			// containment check still has a directory to compare against.
			File iconFile = new File(iconPath + file);
			File iconDir = new File(iconPath.length() == 0 ? "." : iconPath);
			if (isInside(iconDir, iconFile) && iconFile.exists() && iconFile.isFile()) {
				FileInputStream in = new FileInputStream(iconFile);
				response = new HttpResponse("200 OK", mime, in);
			} else {
				response = new HttpResponse("400 Bad Request", "text/plain", "wrong parameters");
			}
		}
		return response;
	}

	private static boolean isInside(File base, File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before the comparison. The
		// separator is appended so that a base of /a/icons does not accept /a/icons2/x.png.
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
