/*
 * Checks the table helpers on a two-column table. One row has a route name and a MyCell price that
 * carries its text, colour and alignment; the other row has a name with HTML and a semicolon, and
 * a null price. MyTableModel must keep its own copy of the rows, and MyTableCellRenderer must draw
 * a MyCell with its colour and alignment. TableToCsvRenderer writes semicolon-separated lines, and
 * TableToHtmlRenderer writes a table that an XML parser accepts once its attributes are quoted.
 * Both renderers put the given row labels in a first column.
 */
package gr.cyralix.ktel.common.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TablesTest {

	private static JTable table() {
		// The model starts with zero rows and the two column names.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Δρομολόγιο", "Τιμή" }, 0);
		model.addRow(new Object[] { "Αθήνα - Λαμία", new MyCell("20,50", Color.YELLOW, "τιμή", JLabel.RIGHT) });
		model.addRow(new Object[] { "<html>Λαμία; Βόλος</html>", null });
		return new JTable(model);
	}

	@Test
	public void aTableIsCopiedAndRenderedWithItsCellColourAndAlignmentIntoCsvAndValidHtml() throws Exception {
		JTable table = table();
		MyTableModel copy = new MyTableModel(table.getModel());
		assertEquals(2, copy.getRowCount());
		assertEquals("Τιμή", copy.getColumnName(1));
		assertEquals("Αθήνα - Λαμία", copy.getValueAt(0, 0));
		// Changing the source after copying shows whether the copy shares its rows.
		table.getModel().setValueAt("αλλαγή", 0, 0);
		assertEquals("the copy keeps its own rows", "Αθήνα - Λαμία", copy.getValueAt(0, 0));

		JLabel c = (JLabel) new MyTableCellRenderer(false).getTableCellRendererComponent(table, table.getValueAt(0, 1), false, false, 0, 1);
		assertEquals("20,50", c.getText());
		assertEquals(Color.YELLOW, c.getBackground());
		assertEquals(JLabel.RIGHT, c.getHorizontalAlignment());

		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(csv);
		// A fresh table is used because row 0 of the first one was changed above. The list gives
		// one label per row, and the header line starts with an empty cell for that column.
		new TableToCsvRenderer(table(), Arrays.asList("1", "2"), out).doit();
		out.flush();
		// The split accepts both \n and \r\n line ends.
		List<String> lines = Arrays.asList(csv.toString().split("\\r?\\n"));
		assertEquals(";Δρομολόγιο;Τιμή", lines.get(0));
		assertEquals("1;Αθήνα - Λαμία;20,50", lines.get(1));
		assertEquals("the separator in a value becomes a comma", "2;<html>Λαμία, Βόλος</html>;", lines.get(2));

		String html = TableToHtmlRenderer.tableToHtml(table(), Arrays.asList("1", "2"), false, 0);
		assertTrue(html, html.contains("<th align=center>Δρομολόγιο</th>"));
		assertTrue(html, html.contains("<td align=right bgcolor='#ffff00'>20,50</td>"));
		assertTrue(html.contains("<th align=center bgcolor='#DDDDDD'>2</th>"));
		assertTrue("html tags of a value are stripped", html.contains("<td>Λαμία; Βόλος</td>"));
		// well formed: the XML parser reads it whole, with a row for the headers and each table row
		org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(html.replace("align=left", "align='left'").replace("border=1", "border='1'")
						.replaceAll("align=(\\w+)", "align='$1'").getBytes("UTF-8")));
		// One header row plus two body rows makes three.
		assertEquals(3, d.getElementsByTagName("tr").getLength());
		// Each body row has a th label and two td cells, and the header row has only th, so four
		// td cells mean two rows.
		assertEquals(2, d.getElementsByTagName("td").getLength() / 2);
	}
}
