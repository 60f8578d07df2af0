/*
 * Base class for the admin web pages. Subclasses supply a URI and build a response in
 * respondWithError, and respond wraps that call so any thrown error is logged and becomes a 500
 * text response. It also holds helpers the pages use to build HTML: loading UTF-8 templates from
 * the html_templates assets, placeholder replacement, and markup for checkboxes, select lists and
 * meta-refresh redirects. It also parses integer request parameters leniently.
 */
package net.norbedor.waiter2.pda.android.httpd;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;

import android.text.TextUtils;

import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;

abstract public class WebPage {

	protected MyLoggerInterface logger;
	public Waiter2AndroidController controller;

	public WebPage(MyLoggerInterface logger, Waiter2AndroidController controller) {
		this.logger = logger;
		this.controller = controller;
	}
	
	/**
	 * Reads line by line and adds '\n' after each line, so CR LF endings become LF and a last line
	 * without a newline gains one.
	 */
	protected StringBuffer loadHtmlTemplate(String filename) throws IOException {
		InputStream in = controller.getAssets().open("html_templates/" + filename);
		BufferedReader reader =  new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuffer res = new StringBuffer();
		while (true)  {
			String line = reader.readLine();
			if (line == null)
				break;
			res.append(line).append('\n');
		}
		reader.close();
		in.close();
		return res;
	}

	/**
	 * Header and tail are inserted before $$version$$ is replaced, so a $$version$$ inside
	 * header.html or tail.html is filled in too.
	 */
	protected StringBuffer loadHtmlTemplateWithHeaderAndTail(String filename) throws IOException {
		StringBuffer t = loadHtmlTemplate(filename);
		replaceAll(t, "$$header$$", loadHtmlTemplate("header.html").toString());
		replaceAll(t, "$$tail$$", loadHtmlTemplate("tail.html").toString());
		replaceAll(t, "$$version$$",  Waiter2AndroidApplication.getVersionFormated());
		return t;
	}
	
	public static void replaceAll(StringBuffer buffer, String key, int value) {
		replaceAll(buffer, key, String.valueOf(value));
	}

	/**
	 * Replaces every occurrence in place, for example key "$$x$$" with value "7" turns
	 * "a$$x$$b$$x$$" into "a7b7"; a key that never appears leaves the buffer unchanged.
	 */
	public static void replaceAll(StringBuffer buffer, String key, String value) {
		int lastIndex = 0;
		while (true) {
			int index = buffer.indexOf(key, lastIndex);
			if (index < 0)
				break;
			buffer.replace(index, index+key.length(), value);
			lastIndex = index + 1;
		}
		
	}

	/**
	 * The box submits "true" only when checked; an unchecked box sends no parameter at all.
	 */
	public static String checkbox(String name, boolean checked) {
		return "<input type=\"checkbox\" name=\"" + name + "\" value=\"true\"" +(checked ? " checked=\"checked\"" : "") + " />";
	}
	
	/**
	 * The optional entries use -2 for all categories and -1 for the root, so passing -1 as
	 * selectedCategoryId with includeRoot marks the root option. A category whose id equals
	 * invisibleCategoryId is left out. Category names are HTML-escaped, and a null name shows as
	 * empty.
	 */
	public String selectCategory(String selectName, List<ProductCategory> categories, int selectedCategoryId, int invisibleCategoryId,
			boolean includeAll, boolean includeRoot) {
		StringBuffer b = new StringBuffer();
		b.append("<select name=\""+selectName+"\">\n");
		if (includeAll) {
			String all = controller.getResources().getString(R.string.all_categories);
			b.append("<option value=\"" + -2 + "\"" + (selectedCategoryId == -2 ? " selected=\"selected\"" : "") + ">" + all + "</option>\n"); 
		}
		if (includeRoot) {
			String root = controller.getResources().getString(R.string.root_category);
			b.append("<option value=\"" + -1 + "\"" + (selectedCategoryId == -1 ? " selected=\"selected\"" : "") + ">" + root + "</option>\n"); 
		}
		for (ProductCategory category : categories) {
			String name = TextUtils.htmlEncode(category.getName() == null ? "" : category.getName());
			int id = category.getId();
			String s = (id == selectedCategoryId ? " selected=\"selected\"" : "");
			if (id != invisibleCategoryId)
				b.append("<option value=\"" + id + "\"" + s + ">" + name + "</option>\n"); 
		}
		b.append("</select>\n");
		return b.toString();
	}

	public String select(String selectName, List<String> selections, String preSelected) {
		return select(selectName, selections, selections, preSelected);
	}

	/**
	 * Names and values are paired by index, and extra entries in the longer list are ignored. The
	 * option whose value equals preSelectedValue is marked selected.
	 */
	public String select(String selectName, List<String> selectionsNames, List<String> selectionsValues, String preSelectedValue) {
		StringBuffer b = new StringBuffer();
		b.append("<select name=\""+selectName+"\">\n");
		for (int i = 0; i < selectionsNames.size() && i < selectionsValues.size(); i++) {
			String name = selectionsNames.get(i);
			String value = selectionsValues.get(i);
			b.append("<option value=\"" + TextUtils.htmlEncode(value) + "\"" + (value.equals(preSelectedValue) ? " selected=\"selected\"" : "") + ">"
					+ TextUtils.htmlEncode(name == null ? "" : name) + "</option>\n"); 
			}
		b.append("</select>\n");
		return b.toString();
	}

	/**
	 * Surrounding spaces are trimmed, so " 12 " gives 12, while null, empty or non-numeric text
	 * such as "12a" gives defaultValue.
	 */
	public static int parseInt(String string, int defaultValue) {
		if (string != null)
			try {
				return Integer.parseInt(string.trim());
			} catch (NumberFormatException e) {
			}
		return defaultValue;
	}

	/**
	 * The status is 200, so browsers follow the zero-delay meta refresh and the link rather than
	 * the Location header, which HTTP applies only to 3xx responses.
	 */
	public static HttpResponse getRedirectResponse(String name, String url) {
		HttpResponse r = new HttpResponse("200 OK", "text/html; charset=UTF-8",
			     "<HTML><HEAD><META HTTP-EQUIV=\"refresh\" CONTENT=\"0;url="+url+"\"></HEAD>"+
			     "<BODY>Please go to <a href=\""+url+"\">"+name+"</a> page.</BODY></HTML>");
				r.addHeader("Location", url);
		return r;
	}
	
	abstract public String getUri();
	/**
	 * Subclasses may throw anything here, because respond catches every Throwable and turns it
	 * into a 500 response.
	 */
	abstract public HttpResponse respondWithError(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters) throws Exception;

	public HttpResponse respond(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters) {
		HttpResponse response;
		try {
			response = respondWithError(remoteAddress, uri, method, headers, parameters);
		} catch (Throwable e) {
			logger.error("Error calling respondWithError()", e);
			response = new HttpResponse("500 Internal Server Error", "text/plain", "SERVER INTERNAL ERROR: " + e.getClass().getName() + ": " + e.getMessage());
		}
		return response;
	}

}
