/*
 * Static helpers for a Greek-localised application: date formatting and parsing, checksums,
 * byte/text conversions, text wrapping, stream reading and Greek/Latin transliteration. All date
 * formatters are shared static instances built by createDateFormat, first from the static
 * initialiser and again on every setLocale call. Every format and parse method is synchronized on
 * the class, as setLocale is, so a formatter is used by one thread at a time and never while the
 * set is being rebuilt. The transliteration helpers work by normalising each character, then
 * looking it up in a static map, with two-letter combinations handled in code.
 */
package gr.cyralix.ktel.common.util;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;

/**
 * Utility holder with no instances; all state is static and shared across callers.
 */
public class KtelJseUtil {

	private static SimpleDateFormat dateTimeFormat;
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat timeFormat;
	private static SimpleDateFormat machineDateTimeFormat;
	private static SimpleDateFormat machineDateFormat;
	private static SimpleDateFormat kmlDateFormat;
	private static SimpleDateFormat kmlTimeFormat;
	private static SimpleDateFormat dateOnlyDateFormat;
	private static SimpleDateFormat dateOnlyFullMonthFormat;
	private static SimpleDateFormat dateOnlyYearFormat;
	private static SimpleDateFormat dateOnlyFullDayOfWeekFormat;
	private static SimpleDateFormat dateOnlyShortDayOfWeekFormat;
	private static SimpleDateFormat dateWithFullDayOfWeekFormat;
	private static SimpleDateFormat dateWithFullDayOfWeekEnglishFormat;
	private static SimpleDateFormat dateWithShortDayOfWeekFormat;
	private static SimpleDateFormat shortDateTimeFormat;
	private static SimpleDateFormat shortDateTimeWithShortDayOfWeekFormat;
	private static SimpleDateFormat shortDateFormat;
	private static SimpleDateFormat shortDateWithShortDayOfWeekFormat;
	private static SimpleDateFormat shortTimeFormat;
	private static SimpleDateFormat shortDateShortTimeFormat;
	private static SimpleDateFormat dateWithFullDayOfWeekAndTimeWithNoSecFormat;
	private static SimpleDateFormat dateWithFullDayOfWeekEnglihAndTimeWithNoSecFormat;

	/**
	 * Locale used by most formatters and by getGreekCalendarInstance; the two English formatters
	 * ignore it and always use usLocale.
	 */
	private static Locale locale;

	/**
	 * Cached communicator filled on first getDsCommunicator call; volatile so a value written by
	 * one thread is visible to others.
	 */
	private static volatile MyDataSourceCommunicator dsCommunicator = null;

	public static TimeZone greekTimeZone = TimeZone.getTimeZone("Europe/Athens");
	public static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
	public static Locale greekLocale = new Locale("el", "GR");
	public static Locale usLocale = Locale.US;

	static {
		// Must stay below the greekTimeZone, utcTimeZone, greekLocale and usLocale initialisers,
		// because createDateFormat reads them and static initialisers run in textual order; placed
		// earlier it would see nulls.
		setLocale(greekLocale);
	}

	private KtelJseUtil() {
	}

	/**
	 * The first call fetches the communicator from MyDataSourceCommunicatorSingleton and stores
	 * it; later calls return the stored instance without asking again.
	 */
	public static MyDataSourceCommunicator getDsCommunicator() throws SQLException {
		if (dsCommunicator == null) {
			dsCommunicator = MyDataSourceCommunicatorSingleton.getCommunicator();
		}
		return dsCommunicator;
	}

	/**
	 * Changing the locale rebuilds every formatter, so text from any format method after this call
	 * follows the new locale.
	 */
	public static synchronized void setLocale(Locale locale) {
		KtelJseUtil.locale = locale;
		createDateFormat();
	}

	public static Calendar getGreekCalendarInstance() {
		// The calendar uses the Athens zone together with the current locale field.
		return Calendar.getInstance(greekTimeZone, locale);
	}

	/**
	 * Inverse of byteArrayToString: URL-decodes with ISO-8859-1, so each resulting char becomes
	 * one byte; for example "A+%FF" gives 0x41, 0x20, 0xFF. A malformed escape or any other
	 * failure except an unsupported charset returns an empty array rather than throwing.
	 */
	public static byte[] stringToByteArray(String s) {
		try {
			return URLDecoder.decode(s, "ISO-8859-1").getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Error decoding string to byte array.", uee);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return new byte[0];
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static String byteArrayToString(byte b[]) {
		return byteArrayToString(b, 0, b.length);
	}

	/**
	 * Each byte maps to one ISO-8859-1 char, which is then URL-encoded; bytes 0x41, 0x20, 0xFF
	 * give "A+%FF", and stringToByteArray turns that back into the same bytes.
	 */
	public static String byteArrayToString(byte b[], int fromIndex, int length) {
		try {
			return URLEncoder.encode(new String(b, fromIndex, length, "ISO-8859-1"), "ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Error decoding string to byte array.", uee);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}	
	}

	/**
	 * Produces uppercase two-digit hex per byte separated by single spaces, e.g. {10, -1} gives
	 * "0A FF"; capacity is three chars per byte. A null array yields null and an empty array
	 * yields "".
	 */
	public static String byteArrayToHexString(byte array[]) {
		if (array != null) {
			StringBuffer buffer = new StringBuffer(array.length * 3);
			for (int i = 0; i < array.length; i++) {
				byte b = array[i];

				buffer.append(byteToHexString(b));
				if (i != array.length - 1) {
					buffer.append(' ');
				}
			}
			return buffer.toString();
		}
		return null;
	}

	public static String byteToHexString(byte b) {
		// Masking with 0xff drops sign extension, so -1 becomes "FF" rather than "FFFFFFFF";
		// values below 16 are then padded, e.g. 10 gives "A" and then "0A".
		String t = Integer.toHexString(b & 0xff).toUpperCase();
		if (t.length() < 2) {
			t = "0" + t;
		}
		return t;
	}

	/**
	 * Same layout as byteArrayToHexString but with eight binary digits per byte, hence nine chars
	 * of capacity per byte including the separator.
	 */
	public static String byteArrayToBinString(byte array[]) {
		if (array != null) {
			StringBuffer buffer = new StringBuffer(array.length * 9);
			for (int i = 0; i < array.length; i++) {
				byte b = array[i];

				buffer.append(byteToBinString(b));
				if (i != array.length - 1) {
					buffer.append(' ');
				}
			}
			return buffer.toString();
		}
		return null;
	}

	public static String byteToBinString(byte b) {
		// Masking keeps negative bytes to eight bits; the loop left-pads, so 5 gives "101" and
		// then "00000101".
		StringBuffer t = new StringBuffer(Integer.toBinaryString(b & 0xff).toUpperCase());
		while (t.length() < 8) {
			t.insert(0, '0');
		}
		return t.toString();
	}

	/**
	 * One char per element with no separators, e.g. {true, false, true} gives "101".
	 */
	public static String booleanArrayToBinString(boolean b[]) {
		StringBuffer t = new StringBuffer(b.length);
		for (boolean element : b) {
			t.append(element ? '1' : '0');
		}
		return t.toString();
	}

	/**
	 * Appends one check digit to the decimal serial, e.g. 123 has digit sum 6, check digit 4,
	 * result "1234". A negative serial puts "-" into the digits, which getCheckSum cannot parse.
	 */
	public static String getSerialNumberWithCheckSum(long serialNumber) {
		StringBuffer b = new StringBuffer();
		b.append(serialNumber);
		b.append(getCheckSum(b.toString()));
		return b.toString();
	}

	/**
	 * Sums the decimal digits and returns the amount needed to reach the next multiple of ten; the
	 * outer modulo turns 10 into 0, so "55" (sum 10) gives 0 and "123" (sum 6) gives 4. An empty
	 * string gives 0; any non-digit char throws NumberFormatException.
	 */
	public static int getCheckSum(String number) throws NumberFormatException {
		int checkSum = 0;

		for (int i = 0; i < number.length(); i++) {
			checkSum += Integer.parseInt(String.valueOf(number.charAt(i)));
		}

		return (10 - (checkSum % 10)) % 10;
	}

	/**
	 * Walks the getCause chain starting at the first cause, so e itself is never tested against
	 * causeType; returns false once the chain ends.
	 */
	public static boolean exceptionContainsCauseType(Exception e, Class<?> causeType) {
		Throwable t = e;
		while (true) {
			t = t.getCause();
			if (t == null) {
				return false;
			} else if (causeType.isInstance(t)) {
				return true;
			}
		}
	}

	/**
	 * Called only from setLocale, which holds the class lock. Patterns with four or more 'E' or
	 * 'M' letters print full day and month names, three print the short form.
	 */
	private static void createDateFormat() {
		dateTimeFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", locale); // Tue,
		// 30
		// Nov
		// 1999
		// 00:59:59
		dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", locale);
		timeFormat = new SimpleDateFormat("HH:mm:ss", locale);
		machineDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale); // 1999-11-22
		// 00:59:00;
		// SQL
		// format
		machineDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
		kmlDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
		kmlTimeFormat = new SimpleDateFormat("HH:mm:ss", locale);
		dateOnlyDateFormat = new SimpleDateFormat("d", locale); // 1-2-3-11-24
		dateOnlyFullMonthFormat = new SimpleDateFormat("MMMM", locale); // June
		dateOnlyYearFormat = new SimpleDateFormat("yyyy", locale);
		dateOnlyFullDayOfWeekFormat = new SimpleDateFormat("EEEEE", locale);
		dateOnlyShortDayOfWeekFormat = new SimpleDateFormat("EEE", locale);
		dateWithFullDayOfWeekFormat = new SimpleDateFormat("EEEEE d MMM yy", locale);
		dateWithFullDayOfWeekEnglishFormat = new SimpleDateFormat("EEEEE d MMM yy", usLocale);
		dateWithShortDayOfWeekFormat = new SimpleDateFormat("EEE d MMM yy", locale);
		shortDateTimeFormat = new SimpleDateFormat("d/M/yy HH:mm:ss", locale);
		shortDateTimeWithShortDayOfWeekFormat = new SimpleDateFormat("EEE d/M/yy HH:mm:ss", locale);
		shortDateFormat = new SimpleDateFormat("d/M/yy", locale);
		shortDateWithShortDayOfWeekFormat = new SimpleDateFormat("EEE d/M/yy", locale);
		shortTimeFormat = new SimpleDateFormat("HH:mm", locale);
		shortDateShortTimeFormat = new SimpleDateFormat("d/M/yy HH:mm", locale);
		dateWithFullDayOfWeekAndTimeWithNoSecFormat = new SimpleDateFormat("EEEEE, d MMM yyyy - HH:mm", locale); // Wednesday,
		// 8
		// January
		// 2003
		// -
		// 09:05
		dateWithFullDayOfWeekEnglihAndTimeWithNoSecFormat = new SimpleDateFormat("EEEEE, d MMM yyyy - HH:mm", usLocale); // Wednesday,
		// 8
		// January
		// 2003
		// -
		// 09:05
		dateTimeFormat.setTimeZone(greekTimeZone);
		dateFormat.setTimeZone(greekTimeZone);
		timeFormat.setTimeZone(greekTimeZone);
		machineDateTimeFormat.setTimeZone(greekTimeZone);
		machineDateFormat.setTimeZone(greekTimeZone);
		// Both KML formatters use UTC, unlike all others which use Athens time, so
		// formatKmlDateTime can append "Z".
		kmlDateFormat.setTimeZone(utcTimeZone);
		kmlTimeFormat.setTimeZone(utcTimeZone);
		dateOnlyDateFormat.setTimeZone(greekTimeZone);
		dateOnlyFullMonthFormat.setTimeZone(greekTimeZone);
		dateOnlyYearFormat.setTimeZone(greekTimeZone);
		dateOnlyFullDayOfWeekFormat.setTimeZone(greekTimeZone);
		dateOnlyShortDayOfWeekFormat.setTimeZone(greekTimeZone);
		dateWithFullDayOfWeekFormat.setTimeZone(greekTimeZone);
		dateWithFullDayOfWeekEnglishFormat.setTimeZone(greekTimeZone);
		dateWithShortDayOfWeekFormat.setTimeZone(greekTimeZone);
		shortDateTimeFormat.setTimeZone(greekTimeZone);
		shortDateTimeWithShortDayOfWeekFormat.setTimeZone(greekTimeZone);
		shortDateFormat.setTimeZone(greekTimeZone);
		shortDateWithShortDayOfWeekFormat.setTimeZone(greekTimeZone);
		shortTimeFormat.setTimeZone(greekTimeZone);
		shortDateShortTimeFormat.setTimeZone(greekTimeZone);
		dateWithFullDayOfWeekAndTimeWithNoSecFormat.setTimeZone(greekTimeZone);
		dateWithFullDayOfWeekEnglihAndTimeWithNoSecFormat.setTimeZone(greekTimeZone);
	}

	public static synchronized String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}

	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public static synchronized String formatTime(Date date) {
		return timeFormat.format(date);
	}

	public static synchronized String formatMachineDateTime(Date date) {
		return machineDateTimeFormat.format(date);
	}

	/**
	 * Parsing happens in Athens time; "2003-01-08 09:05:00" yields the instant 07:05 UTC because
	 * Athens is two hours ahead in January.
	 */
	public static synchronized Date parseMachineDateTime(String source) throws ParseException {
		return machineDateTimeFormat.parse(source);
	}

	public static synchronized String formatMachineDate(Date date) {
		return machineDateFormat.format(date);
	}

	public static synchronized Date parseMachineDate(String source) throws ParseException {
		return machineDateFormat.parse(source);
	}

	public static synchronized String formatKmlDateTime(Date time) {
		// Joins the UTC date and time with 'T' and a trailing 'Z'; 09:05 Athens time on a January
		// day gives "...T07:05:00Z".
		return kmlDateFormat.format(time) + "T" + kmlTimeFormat.format(time) + "Z";
	}

	public static synchronized String formatDateOnlyDate(Date date) {
		return dateOnlyDateFormat.format(date);
	}

	public static synchronized String formatDateOnlyFullMonth(Date date) {
		return dateOnlyFullMonthFormat.format(date);
	}

	public static synchronized String formatDateOnlyYear(Date date) {
		return dateOnlyYearFormat.format(date);
	}

	public static synchronized String formatDateOnlyFullDayOfWeek(Date date) {
		return dateOnlyFullDayOfWeekFormat.format(date);
	}

	public static synchronized String formatDateOnlyShortDayOfWeek(Date date) {
		return dateOnlyShortDayOfWeekFormat.format(date);
	}

	public static synchronized String formatDateWithFullDayOfWeek(Date date) {
		return dateWithFullDayOfWeekFormat.format(date);
	}

	public static synchronized String formatDateWithFullDayOfWeekEnglish(Date date) {
		return dateWithFullDayOfWeekEnglishFormat.format(date);
	}

	public static synchronized String formatDateWithShortDayOfWeek(Date date) {
		return dateWithShortDayOfWeekFormat.format(date);
	}

	public static synchronized String formatShortDateTime(Date date) {
		return shortDateTimeFormat.format(date);
	}

	public static synchronized String formatShortDateTimeWithShortDayOfWeek(Date date) {
		return shortDateTimeWithShortDayOfWeekFormat.format(date);
	}

	public static synchronized String formatShortDate(Date date) {
		return shortDateFormat.format(date);
	}

	public static synchronized MyDate parseShortDate(String source) throws ParseException {
		// The two-digit year pattern "yy" is resolved by SimpleDateFormat to a year within about
		// 80 years before and 20 after now; the parsed Date is wrapped in MyDate.
		return new MyDate(shortDateFormat.parse(source));
	}

	public static synchronized String formatShortDateWithShortDayOfWeek(Date date) {
		return shortDateWithShortDayOfWeekFormat.format(date);
	}

	public static synchronized String formatShortTime(Date date) {
		return shortTimeFormat.format(date);
	}

	public static synchronized String formatShortDateShortTime(Date date) {
		return shortDateShortTimeFormat.format(date);
	}

	public static synchronized String formatDateWithFullDayOfWeekAndTimeWithNoSec(Date date) {
		return dateWithFullDayOfWeekAndTimeWithNoSecFormat.format(date);
	}

	public static synchronized String formatDateWithFullDayOfWeekEnglishAndTimeWithNoSec(Date date) {
		return dateWithFullDayOfWeekEnglihAndTimeWithNoSecFormat.format(date);
	}

	/**
	 * Reads the Athens wall-clock hour and minute, so 09:05 local gives 9 * 60 + 5 = 545
	 * regardless of the JVM default zone.
	 */
	public static int getTimeOfDayInMinutes(Date date) {
		Calendar c = getGreekCalendarInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * Accepts both decimal separators by first turning commas into dots, so "3,5" gives 3.5. An
	 * empty string returns 0 instead of throwing.
	 */
	public static float parseFloat(String s) throws NumberFormatException {
		float f;

		if (s.length() > 0) {
			try {
				f = Float.parseFloat(s.replace(',', '.'));
			} catch (NumberFormatException e) {
				f = Float.parseFloat(s.replace('.', ','));
			}
		} else {
			f = 0.0f;
		}

		return f;
	}

	/**
	 * Two signed integers separated by exactly one of ':', '.', ',', space or '|'; the whole
	 * trimmed text must match.
	 */
	private static final Pattern timePattern = Pattern.compile("([+-]?\\d+)[:., |]([+-]?\\d+)");

	/**
	 * "9:05" gives 9 * 60 + 5 = 545. The signs of the two groups are applied separately, so
	 * "-1:30" gives -60 + 30 = -30.
	 */
	public static int parseTimeInMinutes(String timeText) throws NumberFormatException {
		Matcher m = timePattern.matcher(timeText.trim());

		if (m.matches()) {
			return parseTimeInMinutes(m.group(1), m.group(2));
		} else {
			throw new NumberFormatException("Unrecognized time format: [" + timeText + "]");
		}
	}

	/**
	 * Hours run from -12 to 36 so times past midnight can be expressed, e.g. "25" and "30" give
	 * 1530; an empty string for either part counts as 0.
	 */
	public static int parseTimeInMinutes(String hoursString, String minutesString) throws NumberFormatException {
		int hour = parseInt(hoursString);
		if (hour < -12 || hour > 36) {
			throw new NumberFormatException("time hours must be from -12 to 36");
		}
		int minutes = parseInt(minutesString);
		if (minutes < -59 || minutes > 59) {
			throw new NumberFormatException("time minutes must be from -59 to 59");
		}
		return hour * 60 + minutes;
	}

	private static int parseInt(String s) throws NumberFormatException {
		// An empty string counts as 0; anything else goes to Integer.parseInt, which also accepts
		// a leading '+' or '-'.
		return (s.length() > 0) ? Integer.parseInt(s) : 0;
	}

	/**
	 * Month is given 1-based and converted to Calendar's 0-based month. Only simple per-field
	 * ranges are checked (day 1 to 31 in any month, years 2000 to 9999); out-of-range fields throw
	 * NumberFormatException, as do non-numeric strings.
	 */
	public static Date parseDateTime(String day, String month, String year, String hour, String minutes) throws NumberFormatException {
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month) - 1;
		int d = Integer.parseInt(day);
		int h = Integer.parseInt(hour);
		int min = Integer.parseInt(minutes);

		if (y >= 2000 && y <= 9999 && m >= 0 && m <= 11 && d >= 1 && d <= 31 && h >= 0 && h <= 23 && min >= 0 && min <= 59) {
			Calendar c = InitialServices.getGreekCalendarInstance();
			// clear() zeroes every field first, so the result has zero seconds and milliseconds
			// instead of carrying over parts of the current time.
			c.clear();
			c.set(y, m, d, h, min, 0);
			return new Date(c.getTimeInMillis());
		} else {
			throw new NumberFormatException("Number range error");
		}
	}

	/**
	 * creates a string safe to use in <PRE>
	 * 
	 * select fields from table where field like ###
	 * </PRE>
	 */
	public static String strip(String text) {
		// Each of the four characters is replaced by a space rather than removed, so the length
		// never changes; "50%" gives "50 ".
		return text.replace('%', ' ').replace('\\', ' ').replace('"', ' ').replace('\'', ' ');
	}

	/**
	 * Greedy word wrap: a word is collected up to and including its trailing space and moved to a
	 * new line when it would push the current line past len. Lines keep their trailing spaces, and
	 * a word longer than len is never split.
	 */
	public static String[] wrapText(String text, int len) {
		String ret[];
		// return empty array for null text
		if (text == null) {
			return new String[] {};
		}

		// return text if len is zero or less
		if (len <= 0) {
			return new String[] { text };
		}

		// return text if less than length
		if (text.length() <= len) {
			return new String[] { text };
		}

		char chars[] = text.toCharArray();
		Vector<String> lines = new Vector<String>();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();

		// Example with "aa bb cc" and len 5: "aa " fits (3), "bb " would make 6 so "aa " is
		// emitted; at the end "cc" makes exactly 5 and fits, giving ["aa ", "bb cc"].
		for (char element : chars) {
			word.append(element);
			if (element == ' ') {
				if (line.length() + word.length() > len) {
					lines.add(line.toString());
					line.delete(0, line.length());
				}
				line.append(word);
				word.delete(0, word.length());
			}
		}

		// handle any extra chars in current word
		if (word.length() > 0) {
			if ((line.length() + word.length()) > len) {
				lines.add(line.toString());
				line.delete(0, line.length());
			}
			line.append(word);
		}

		// handle extra line
		if (line.length() > 0) {
			lines.add(line.toString());
		}

		ret = new String[lines.size()];
		int c = 0; // counter
		for (Enumeration<String> e = lines.elements(); e.hasMoreElements(); c++) {
			ret[c] = e.nextElement();
		}

		return ret;
	}

	/**
	 * InputStream.read returns -1 at end of stream, which becomes an EOFException instead of a
	 * byte value.
	 */
	public static byte readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b >= 0) {
			return (byte) b;

		} else {
			throw new EOFException("in.read() returned: " + b);
		}
	}

	/**
	 * Reads one byte at a time through readByte, blocking until all byteNumber bytes arrive; end
	 * of stream part way throws EOFException and discards the bytes already read. Zero or a
	 * negative count returns an empty array.
	 */
	public static byte[] readExactly(InputStream in, int byteNumber) throws IOException {
		byte bs[];

		if (byteNumber > 0) {
			bs = new byte[byteNumber];
			for (int i = 0; i < bs.length; i++) {
				bs[i] = readByte(in);
			}
		} else {
			bs = new byte[0];
		}
		return bs;
	}

	/**
	 * Reads only what available() reports, in one read call, and decodes it with the platform
	 * default charset. An IOException is not thrown; its class name and message are returned as
	 * the text.
	 */
	public static String readString(InputStream in) {
		String s;
		try {
			int c = in.available();
			if (c > 0) {
				byte buffer[] = new byte[c];
				in.read(buffer);
				s = new String(buffer);
			} else {
				s = "";
			}
		} catch (IOException e) {
			s = new StringBuilder().append(e.getClass().getName()).append(": ").append(e.getMessage()).toString();
		}
		return s;
	}

	/**
	 * Lists unsigned byte values in the given radix with a prefix tag, e.g. {10, 255} in radix 16
	 * gives "{[hex] a, ff, }"; the last value keeps its ", ". Radix 10 adds no tag.
	 */
	public static String dataToString(byte data[], int radix) {
		if (data.length != 0) {
			StringBuffer s = new StringBuffer();
			s.append("{");
			switch (radix) {
				case 16:
					s.append("[hex] ");
					break;
				case 10:
					break;
				case 8:
					s.append("[oct] ");
					break;
				case 2:
					s.append("[bin] ");
					break;
				default:
					s.append("[radix:" + radix + "] ");
					break;
			}
			for (byte element : data) {
				s.append(Integer.toString((0xff & element), radix));
				s.append(", ");
			}
			s.append("}");
			return s.toString();
		} else {
			return "{}";
		}
	}

	/**
	 * Lowercase, zero-padded, no separators: {10, -1} gives "0aff".
	 */
	public static String dataToHexString(byte data[]) {
		StringBuffer s = new StringBuffer();
		for (byte element : data) {
			String c = Integer.toHexString(0xff & element);
			if (c.length() < 2) {
				s.append("0");
			}
			s.append(c);
		}
		return s.toString();
	}

	/**
	 * ISO-8859-1 maps every byte to exactly one char; the default-charset fallback runs only if
	 * that charset is unsupported.
	 */
	public static String dataToString(byte data[]) {
		String s;
		try {
			s = new String(data, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			s = new String(data);
		}
		return s;
	}

	/**
	 * The two strings are parallel, 20 characters each: an accented letter at index i is replaced
	 * by the plain letter at the same index, e.g. 'ά' becomes 'α', and the result is uppercased to
	 * 'Α'. Characters not in the first string are only uppercased.
	 */
	public static char greekToUpperCaseWithNoDiacritics(char c) {
		int i = "ΆΈΉΊΪΌΎΫΏάέήίϊΐόύϋΰώ".indexOf(c);
		return Character.toUpperCase(i >= 0 ? "ΑΕΗΙΙΟΥΥΩαεηιιιουυυω".charAt(i) : c);
	}

	/**
	 * Keys are uppercase Greek letters after greekToUpperCaseWithNoDiacritics; Α, Ε and Ο are left
	 * out because convertGreekToUpperCaseLatin handles them with their following letter.
	 */
	private static final Map<Character, String> greekToLatinMap = new HashMap<Character, String>();

	static {
		greekToLatinMap.put('Β', "V");
		greekToLatinMap.put('Γ', "G");
		greekToLatinMap.put('Δ', "D");
		greekToLatinMap.put('Ζ', "Z");
		greekToLatinMap.put('Η', "I");
		greekToLatinMap.put('Θ', "TH");
		greekToLatinMap.put('Ι', "I");
		greekToLatinMap.put('Κ', "K");
		greekToLatinMap.put('Λ', "L");
		greekToLatinMap.put('Μ', "M");
		greekToLatinMap.put('Ν', "N");
		greekToLatinMap.put('Ξ', "KS");
		greekToLatinMap.put('Π', "P");
		greekToLatinMap.put('Ρ', "R");
		greekToLatinMap.put('Σ', "S");
		greekToLatinMap.put('Τ', "T");
		greekToLatinMap.put('Υ', "I");
		greekToLatinMap.put('Φ', "F");
		greekToLatinMap.put('Χ', "CH");
		greekToLatinMap.put('Ψ', "PS");
		greekToLatinMap.put('Ω', "O");
	}

	/**
	 * Each character is normalised first, so accented and lowercase Greek reach the map as plain
	 * uppercase. Α, Ε and Ο followed by Ι become one Latin letter and consume both characters;
	 * "Θεοί" gives "TH", "E", then "ΟΙ" as "I", i.e. "THEI".
	 */
	public static String convertGreekToUpperCaseLatin(String text) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = greekToUpperCaseWithNoDiacritics(text.charAt(i));
			String latin = greekToLatinMap.get(c);
			if (latin != null) {
				b.append(latin);
			} else {
				char nextLetter;
				if (i + 1 < text.length()) {
					nextLetter = greekToUpperCaseWithNoDiacritics(text.charAt(i + 1));
				} else {
					// 0 never equals 'Ι', so a final Α, Ε or Ο always takes the single-letter
					// branch.
					nextLetter = 0;
				}
				if (c == 'Α') {
					if (nextLetter == 'Ι') {
						b.append('E');
						i++;
					} else {
						b.append('A');
					}
				} else if (c == 'Ε') {
					if (nextLetter == 'Ι') {
						b.append('I');
						i++;
					} else {
						b.append('E');
					}
				} else if (c == 'Ο') {
					if (nextLetter == 'Ι') {
						b.append('I');
						i++;
					} else {
						b.append('O');
					}
				} else {
					// Characters outside the map and not Α, Ε or Ο, including digits, spaces and
					// Latin letters, are kept in their normalised uppercase form.
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/**
	 * Keys are uppercase Latin letters; C, K, P and T are left out because
	 * convertLatinToUpperCaseGreek decides them together with the following letter.
	 */
	private static final Map<Character, String> latinToGreekMap = new HashMap<Character, String>();

	static {
		latinToGreekMap.put('A', "Α");
		latinToGreekMap.put('B', "Β");
		latinToGreekMap.put('D', "Δ");
		latinToGreekMap.put('E', "Ε");
		latinToGreekMap.put('F', "Φ");
		latinToGreekMap.put('G', "Γ");
		latinToGreekMap.put('H', "Η");
		latinToGreekMap.put('I', "Ι");
		latinToGreekMap.put('J', "Ξ");
		latinToGreekMap.put('L', "Λ");
		latinToGreekMap.put('M', "Μ");
		latinToGreekMap.put('N', "Ν");
		latinToGreekMap.put('O', "Ο");
		latinToGreekMap.put('Q', "Θ");
		latinToGreekMap.put('R', "Ρ");
		latinToGreekMap.put('S', "Σ");
		latinToGreekMap.put('U', "Θ");
		latinToGreekMap.put('V', "Β");
		latinToGreekMap.put('W', "Ω");
		latinToGreekMap.put('X', "Ξ");
		latinToGreekMap.put('Y', "Υ");
		latinToGreekMap.put('Z', "Ζ");
	}

	/**
	 * Input is uppercased char by char, then mapped; "CH", "KS", "PS" and "TH" each become one
	 * Greek letter and consume two characters, e.g. "CHIOS" gives Χ, Ι, Ο, Σ. All 26 Latin letters
	 * are covered by the map or the pairs; any other character is appended uppercased.
	 */
	public static String convertLatinToUpperCaseGreek(String text) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = Character.toUpperCase(text.charAt(i));
			String greek = latinToGreekMap.get(c);
			if (greek != null) {
				b.append(greek);
			} else {
				char nextLetter;
				if (i + 1 < text.length()) {
					nextLetter = Character.toUpperCase(text.charAt(i + 1));
				} else {
					nextLetter = 0;
				}
				if (c == 'C') {
					if (nextLetter == 'H') {
						b.append('Χ');
						i++;
					} else {
						b.append('Κ');
					}
				} else if (c == 'K') {
					if (nextLetter == 'S') {
						b.append('Ξ');
						i++;
					} else {
						b.append('Κ');
					}
				} else if (c == 'P') {
					if (nextLetter == 'S') {
						b.append('Ψ');
						i++;
					} else {
						b.append('Π');
					}
				} else if (c == 'T') {
					if (nextLetter == 'H') {
						b.append('Θ');
						i++;
					} else {
						b.append('Τ');
					}
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/**
	 * Replaces in place via a fixed lookup: each character found in the first string is swapped
	 * for the uppercase letter at the same index in the second, so Greek letters lose case and
	 * accents and each Latin letter of either case maps to one Greek letter, e.g. 'c' gives 'Ψ'.
	 * Characters not in the first string, such as digits, stay unchanged.
	 */
	public static String convertKeyboardLettersToUpperGreek(String s) {
		StringBuffer b = new StringBuffer(s);
		for (int i = 0; i < b.length(); i++) {
			int index = "ΆΈΉΊΪΌΎΫΏάέήίϊΐόύϋΰώαβγδεζηθικλμνξοπρσςτυφχψωabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
					.indexOf(b.charAt(i));
			if (index >= 0) {
				b
						.setCharAt(
								i,
								"ΑΕΗΙΙΟΥΥΩΑΕΗΙΙΙΟΥΥΥΩΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΣΤΥΦΧΨΩΑΒΨΔΕΦΓΗΙΞΚΛΜΝΟΠΩΡΣΤΘΩΣΧΥΖΑΒΨΔΕΦΓΗΙΞΚΛΜΝΟΠΩΡΣΤΘΩΣΧΥΖ"
										.charAt(index));
			}
		}
		return b.toString();
	}

}
