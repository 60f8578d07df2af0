/*
 * Starts windowed mains in their own JVMs on the virtual display through Desktop, drives them with
 * xdotool clicks and keys, then checks their captured output, the single-instance lock, and PDFs
 * that appear in the cups-pdf folder. Each window is awaited by exact title before it is clicked,
 * which gives it the keyboard.
 */
package gr.cyralix.ktel.desktop;

import static gr.cyralix.ktel.desktop.Desktop.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import gr.cyralix.ktel.common.util.PasswordDialog;
import gr.cyralix.ktel.common.util.UniqueRunLocker;
import gr.cyralix.ktel.print.MyPrintableWrapper;
import gr.cyralix.ktel.print.html.HtmlPrinter;
import gr.cyralix.ktel.print.test.MyPrintable;

/** The windowed programs on the virtual display, driven with the mouse and keyboard. */
public class DesktopProgramsTest {

	@Test
	public void thePasswordDialogReturnsWhatWasTypedAndTheDialogsAnswer() throws Exception {
		Program p = start(PasswordDialog.class);
		click(window("Είσοδος χειριστή"), 5, 5);
		// ctrl+a selects any text already in the field so the typed name replaces it.
		keys("ctrl+a");
		type("nikos");
		keys("Return");
		type("secret");
		keys("Return");
		assertTrue(p.waitFor(20));
		assertTrue(p.output(), p.output().contains("userName:[nikos]") && p.output().contains("passwrd:[secret]"));

		Program d = start(DialogsMain.class);
		click(window("Προσοχή"), 5, 5);
		keys("Return");
		click(window("Ερώτηση"), 5, 5);
		type("Maria");
		keys("Return");
		click(window("Ενημέρωση"), 5, 5);
		keys("Return");
		assertTrue(d.waitFor(20));
		assertTrue(d.output(), d.output().contains("yesNo:true") && d.output().contains("input:Maria") && d.output().contains("done"));
	}

	@Test
	public void aSecondCopyFindsTheFirstAndSaysSo() throws Exception {
		Program first = start(UniqueRunLocker.class);
		// The pause lets the first copy take its lock before the second one starts and finds it.
		Thread.sleep(1500);
		Program second = start(UniqueRunLocker.class);
		click(window("Ενημέρωση"), 5, 5);
		keys("Return");
		assertTrue(second.waitFor(20));
		assertTrue(second.output(), second.output().contains("Applications is already running"));
		assertTrue(first.waitFor(20));
		// Only the second copy may report the clash; the first must finish without that message.
		assertFalse(first.output().contains("already running"));
	}

	@Test
	public void printablesAndTheHtmlPrinterPrintPdfsOnTheDefaultQueueAndSaveHtml() throws Exception {
		// The count is taken before each job, because awaitPdf returns only once more PDFs exist
		// than that.
		int before = pdfCount();
		Program grid = start(MyPrintable.class);
		print();
		assertTrue(grid.waitFor(30));
		assertEquals(1, pages(awaitPdf(before)));

		before = pdfCount();
		Program wrapper = start(MyPrintableWrapper.class);
		print();
		assertTrue(wrapper.waitFor(30));
		File pdf = awaitPdf(before);
		assertTrue(pdf.getName(), pdf.getName().startsWith("testjob"));

		// the HTML printer: one page only, then print; then save as .html
		before = pdfCount();
		Program html = start(HtmlPrinter.class);
		String frame = window("Εκτύπωση");
		// Fixed offsets inside the 'Εκτύπωση' window; a changed layout moves its buttons and
		// breaks these clicks.
		click(frame, 360, 586);
		click(frame, 72, 586);
		print();
		assertEquals(1, pages(awaitPdf(before)));
		assertTrue("printing closes the window", html.waitFor(30));

		File saved = new File(Files.createTempDirectory("html").toFile(), "saved.html");
		html = start(HtmlPrinter.class);
		frame = window("Εκτύπωση");
		// This click must open the 'Save' file dialog that the next line waits for.
		click(frame, 596, 586);
		click(window("Save"), 5, 5);
		keys("ctrl+a");
		type(saved.getPath());
		keys("Return");
		assertTrue(html.waitFor(30));
		String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		// The saved file must be the whole page, from the opening html tag to the closing one.
		assertTrue(text.startsWith("<html><head>") && text.contains("<H1>test test") && text.endsWith("</body></html>"));
	}
}
