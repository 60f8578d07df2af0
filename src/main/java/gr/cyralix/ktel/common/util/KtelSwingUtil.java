/*
 * Wraps JOptionPane for the application's message, confirmation and input dialogs, and converts
 * colours to and from strings. The static block calls setText when the class loads, so the button
 * labels and the three title strings exist before any dialog method reads them. A later setText
 * call changes them for every dialog shown after it. The date-time dialog builds on the masked
 * input dialog and parses its text with a Greek-locale format.
 */
package gr.cyralix.ktel.common.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.MaskFormatter;

public class KtelSwingUtil {

	/**
	 * These titles are shared by all dialog methods: errorTitleText heads error dialogs,
	 * warningTitleText heads every confirmation dialog, and noteTitleText heads info dialogs.
	 */
	private static String warningTitleText, errorTitleText, noteTitleText;

	static {
		setText("Ακύρωση", "Όχι", "OK", "Ναι", "Πρόβλημα", "Προσοχή", "Ενημέρωση");
	}

	private KtelSwingUtil() {
	}

	/**
	 * The labels go into UIManager defaults, so they apply to every JOptionPane in the
	 * application, not only to the ones opened here.
	 */
	public static void setText(String cancel, String no, String ok, String yes, String errorTitleText, String warningTitleText, String noteTitleText) {
		UIManager.put("OptionPane.cancelButtonText", cancel);
		UIManager.put("OptionPane.noButtonText", no);
		UIManager.put("OptionPane.okButtonText", ok);
		UIManager.put("OptionPane.yesButtonText", yes);
		KtelSwingUtil.errorTitleText = errorTitleText;
		KtelSwingUtil.warningTitleText = warningTitleText;
		KtelSwingUtil.noteTitleText = noteTitleText;
	}

	public static void showErrorDialog(Component parentComponent, Object message) {
		JOptionPane.showMessageDialog(parentComponent, message, errorTitleText, JOptionPane.ERROR_MESSAGE);
	}

	public static boolean showYesNoQuestionDialog(Component parentComponent, Object message) {
		int reply = JOptionPane.showConfirmDialog(parentComponent, message, warningTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return (reply == JOptionPane.YES_OPTION);
	}

	public static Boolean showYesNoCancelQuestionDialog(Component parentComponent, Object message) {
		int reply = JOptionPane.showConfirmDialog(parentComponent, message, warningTitleText, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Gives a three-way answer: null for Cancel or for closing the window, TRUE for Yes, FALSE
		// for No.
		return ((reply == JOptionPane.CANCEL_OPTION) || (reply == JOptionPane.CLOSED_OPTION)) ? null : (reply == JOptionPane.YES_OPTION);
	}

	public static boolean showWarningConfirmDialog(Component parentComponent, Object message) {
		int reply = JOptionPane.showConfirmDialog(parentComponent, message, warningTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return (reply == JOptionPane.YES_OPTION);
	}

	public static void showInfoDialog(Component parentComponent, String message) {
		JOptionPane.showMessageDialog(parentComponent, message, noteTitleText, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfoDialogWithScrolling(Component parentComponent, String message, Dimension size) {
		JTextArea textArea = new JTextArea();
		textArea.setText(message);
		// Non-opaque and non-editable so the text reads as a message rather than an input field;
		// setting the caret to 0 keeps the view scrolled to the top.
		textArea.setOpaque(false);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// No horizontal bar plus word wrap means long lines wrap to the width in size, and only
		// vertical scrolling appears.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(null);
		scroll.setPreferredSize(size);
		JOptionPane.showMessageDialog(parentComponent, scroll, noteTitleText, JOptionPane.INFORMATION_MESSAGE);
	}

	public static String showInputDialog(Component parentComponent, String message, String title) {
		return JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.PLAIN_MESSAGE);
	}

	public static Object showInputDialog(Component parentComponent, String message, String title, Object[] possibleValues, Object defaultValue) {
		return JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.PLAIN_MESSAGE, null, possibleValues, defaultValue);
	}

	/**
	 * Returns the field text only when OK is pressed, and null on Cancel or close; the
	 * ParseException can come only from MaskFormatter rejecting the mask.
	 */
	public static String showMaskedInputDialog(Component parentComponent, String mask, String defaultValue, String title) throws ParseException {
		String s = null;
		MaskFormatter formatter = new MaskFormatter(mask);
		JFormattedTextField field = new JFormattedTextField(formatter);
		if (defaultValue != null) {
			field.setValue(defaultValue);
		}
		int reply = JOptionPane.showConfirmDialog(parentComponent, field, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if ((reply != JOptionPane.CANCEL_OPTION) && (reply != JOptionPane.CLOSED_OPTION)) {
			if (reply == JOptionPane.OK_OPTION) {
				return field.getText();
			}
		}
		return s;
	}

	public static Date showDateTimeInputDialog(Component parentComponent, Date defaultDateTime, String title) {
		Date date = null;
		// This pattern lines up slot for slot with the mask below, so a default date fills exactly
		// the positions the mask accepts.
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", KtelJseUtil.greekLocale);
		try {
			String reply = showMaskedInputDialog(parentComponent, "##/##/#### ##:##", defaultDateTime == null ? null : format.format(defaultDateTime), title);
			if (reply != null) {
				try {
					// An entry that does not parse, such as a partly filled field, leaves date
					// null, so callers get null for both cancel and bad input.
					date = format.parse(reply);
				} catch (ParseException ex) {
				}
			}
			return date;
		} catch (ParseException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Reads the first three bytes as red, green and blue; & 0xff undoes Java's signed bytes, so
	 * byte -1 becomes 255.
	 */
	public static Color stringToColor(String s) {
		byte[] rgb = KtelJseUtil.stringToByteArray(s);
		return new Color(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
	}

	public static String colorToString(Color c) {
		// The byte cast stores 255 as -1, which stringToColor masks back to 255; alpha is dropped.
		return KtelJseUtil.byteArrayToString(new byte[] { (byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue() });
	}

}
