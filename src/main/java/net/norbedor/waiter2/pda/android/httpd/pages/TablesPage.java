/*
 * Serves /tables, a form for editing the restaurant's tables. With action "edit" it first applies
 * the posted fields to the restaurant taken from controller state: it updates tables found by id,
 * adds named new ones, stamps the edit time and stores the restaurant. Every request then renders
 * the template with one input cell per table. There is a blank cell for a new table, rooms laid
 * out on a coordinate grid, and a final section of the tables returned by
 * getInvisibleTablesSortedById. The numeric suffix on each field name ties each rendered cell to
 * the parsing loop.
 */
package net.norbedor.waiter2.pda.android.httpd.pages;

import gr.cyralix.ktel.common.util.MyLoggerInterface;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.WebPage;

public class TablesPage extends WebPage {

	public TablesPage(final MyLoggerInterface logger,
			final Waiter2AndroidController controller) {
		super(logger, controller);
	}

	@Override
	public String getUri() {
		return "/tables";
	}

	@Override
	public HttpResponse respondWithError(final InetAddress remoteAddress,
			final String uri, final String method, final Properties header,
			final Properties parameters) throws Exception {

		final String action = parameters.getProperty("action", "");

		final Restaurant restaurant = this.controller.getState()
				.getRestaurant();

		if (action.equals("edit")) {
			int n = 0;
			// Counts consecutive id fields starting at id1 and stops at the first gap. With id1,
			// id2 and id4 posted, n is 2 and id4 is ignored.
			while (parameters.getProperty("id" + (n + 1)) != null) {
				n++;
			}

			for (int i = 0; i < n; i++) {
				// The blank new-table cell posts "-" as its id, which is not a number.
				final int id = parseInt(parameters.getProperty("id" + (i + 1),
						"-1"), -1);
				final String name = parameters.getProperty("name" + (i + 1), "")
						.trim();
				final String room = parameters.getProperty("room" + (i + 1), "")
						.trim();
				final int x = parseInt(
						parameters.getProperty("x" + (i + 1), "0"), 0);
				final int y = parseInt(
						parameters.getProperty("y" + (i + 1), "0"), 0);

				final Table t = restaurant.getTableById(id);
				// When no table matches, a table is added only if a name was typed, so an
				// untouched blank cell adds nothing. When a table matches, a blank name keeps the
				// old name, but room and coordinates are always overwritten.
				if ((t == null) || t.equals(Table.unknownTable)) {
					if (name.length() > 0) {
						restaurant.addNewTable(name, room, x, y);
					}
				} else {
					if (name.length() > 0) {
						t.setName(name);
					}
					t.setRoom(room);
					t.setX(x);
					t.setY(y);
				}
			}

			// The edit time is set and the restaurant stored on every edit post, even when no
			// field changed.
			restaurant.setLastEditTime(new Date());
			this.controller.getStorage().storeRestaurant(restaurant);
		}

		// Rendering also runs after an edit, so the response shows the state just stored.
		final StringBuffer buf = this.loadHtmlTemplateWithHeaderAndTail("tables.html");
		setupContent(buf, restaurant);
		return new HttpResponse("200 OK",
				"text/html; charset=UTF-8", buf.toString());
	}

	private void setupContent(final StringBuffer buf, final Restaurant restaurant) {
		final StringBuffer b = new StringBuffer();

		// c numbers the cells in render order, starting at 1 with the new-table cell. These
		// numbers become the field suffixes the edit loop reads back, and that loop stops at the
		// first missing number, so the numbering must stay gap-free.
		int c = 0;
		this.startRoom("Νέο τραπέζι", b);
		b.append("<tr>");
		c++;
		this.setupTable(b, null, c, false);
		b.append("</tr>");
		this.endRoom(b);

		List<String> rooms = restaurant.getTableRooms();
		for(final String room : rooms) {
			this.startRoom(room, b);
			// The array is read as minX, maxX, minY, maxY. Both loops include their upper bound,
			// and an empty grid position gets a placeholder cell.
			final int[] l = restaurant.getTableCoordLimits(room);
			final int minX = l[0];
			final int maxX = l[1];
			final int minY = l[2];
			final int maxY = l[3];
			for (int y = minY; y <= maxY; y++) {
				b.append("<tr>");
				for (int x = minX; x <= maxX; x++) {
					final Table t = restaurant.getTableByCoords(room, x, y);
					// When more than one table shares a position, only the table getTableByCoords
					// returns gets a cell in this grid, shaded pink.
					final int numberOfTables = restaurant.getNumberOrTablesByCoords(
							room, x, y);
					if (t != null) {
						c++;
						this.setupTable(b, t, c, numberOfTables > 1);
					} else {
						b.append("<td>&nbsp;</td>");
					}
				}
				b.append("</tr>");
			}

			this.endRoom(b);
		}

		this.startRoom("Άλλα", b);
		final List<Table> invisibles = restaurant.getInvisibleTablesSortedById();
		for (int i = 0; i < invisibles.size(); i++) {
			final Table t = invisibles.get(i);

			c++;
			// Lays out five cells per row. A row opens before indexes 0, 5, 10 and so on, the
			// previous row closes before each new one, and the last row closes after the final
			// table. Seven tables give rows of 5 and 2, and an empty list gives no rows.
			if (i % 5 == 0) {
				if (i != 0) {
					b.append("</tr>");
				}
				b.append("<tr>");
			}
			this.setupTable(b, t, c, false);
			if (i == invisibles.size() - 1) {
				b.append("</tr>");
			}
		}
		this.endRoom(b);

		// Fills the template's $$content$$ placeholder with the built sections.
		replaceAll(buf, "$$content$$", b.toString());
	}

	private void startRoom(final String room, final StringBuffer b) {
		b.append("<table border=\"1\"><tbody>");
		b.append("<tr align=\"center\" style=\"background-color:#eeeeee\"><th>");
		// Each section is a one-column outer table with the escaped room name as its header and an
		// inner borderless table for the rows.
		b.append(escapeHtml(room) + "</th></tr><tr><td><table border=\"0\"><tbody>" + "\n");
	}

	private void endRoom(final StringBuffer b) {
		b.append("</tbody></table>" + "</td>" + "</tr>" + "</tbody></table>"
				+ "\n");
		// Every section ends with its own save button.
		b
				.append("<p><input type=\"submit\" value=\"  Αποθήκευση τροποποιήσεων  \" /></p>"
						+ "\n");
	}

	private void setupTable(final StringBuffer b, final Table t, final int c,
			final boolean highlight) {
		final String color = highlight ? "#ffcccc" : "#dddddd";

		// These defaults serve the null table of the new-table cell, which shows "-" as its id and
		// empty fields.
		String id = "-";
		String name = "";
		String room = "";
		String x = "";
		String y = "";

		if (t != null) {
			id = String.valueOf(t.getId());
			name = t.getName();
			room = t.getRoom();
			x = String.valueOf(t.getX());
			y = String.valueOf(t.getY());
		}

		// Only name and room are escaped. The id and coordinates come from numbers or the "-"
		// default.
		b.append("<td align=\"center\" style=\"background-color:" + color
				+ "\">");
		b.append("<input type=\"hidden\" name=\"id" + c + "\" value=\"" + id
				+ "\" />");
		b.append("<small>Κωδικός:<tt>" + id + "</tt></small><br/>");
		b.append("<small>Όνομα:</small>");
		b.append("<input type=\"text\" name=\"name" + c + "\" value=\"" + escapeHtml(name)
				+ "\" size=\"4\" />");
		b.append("<br/>");
		b.append("<small>Αίθουσα:</small>");
		b.append("<input type=\"text\" name=\"room" + c + "\" value=\"" + escapeHtml(room)
				+ "\" size=\"6\" />");
		b.append("<br/>");
		b.append("<small>x,y:</small>");
		b.append("<input type=\"text\" name=\"x" + c + "\" value=\"" + x
				+ "\" size=\"3\" />");
		b.append(",");
		b.append("<input type=\"text\" name=\"y" + c + "\" value=\"" + y
				+ "\" size=\"3\" />");
		b.append("</td>" + "\n");
	}

	// Escapes user-supplied text for safe use in HTML content and attribute values
	private static String escapeHtml(final String s) {
		// Null passes through unchanged. "&" is replaced first so that the entities added by the
		// later replacements are not escaped again.
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

}
