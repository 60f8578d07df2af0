package gr.cyralix.ktel.common;

import java.util.Locale;

/**
 * Text formatting shared by the ktel and waiter2 code.
 */
public class KtelUtil {

	private KtelUtil() {
	}

	/**
	 * Pads text with c up to length, at its end when atEnd is set, else at its start. Longer text
	 * is returned as it is.
	 */
	public static String increaseLength(String text, int length, char c, boolean atEnd) {
		StringBuilder b = new StringBuilder(text);
		while (b.length() < length) {
			if (atEnd) b.append(c); else b.insert(0, c);
		}
		return b.toString();
	}

	/** Price with two decimals and a comma, e.g. 3.5 gives "3,50". */
	public static String formatPrice(float price) {
		return String.format(Locale.US, "%.2f", price).replace('.', ',');
	}

	/** Distance in km with one decimal at most, e.g. 12.25 gives "12,3 km". */
	public static String formatDistance(float distance) {
		int tenths = Math.round(distance * 10);
		return (tenths / 10) + (tenths % 10 != 0 ? "," + Math.abs(tenths % 10) : "") + " km";
	}

	/** Duration as hours and minutes, e.g. 135 gives "2:15", -20 gives "-0:20". */
	public static String formatDurationInMin(int minutes) {
		int m = Math.abs(minutes);
		return (minutes < 0 ? "-" : "") + (m / 60) + ":" + increaseLength(String.valueOf(m % 60), 2, '0', false);
	}

	/**
	 * Time of day as HH:MM. Hours go past 23 for times after midnight (1515 gives "25:15") and
	 * below 0 before it (-30 gives "-1:30"), the form KtelJseUtil.parseTimeInMinutes reads back.
	 */
	public static String formatTimeOfDayInMin(int minutes) {
		int h = Math.floorDiv(minutes, 60);
		int m = Math.floorMod(minutes, 60);
		return (h < 0 ? String.valueOf(h) : increaseLength(String.valueOf(h), 2, '0', false)) + ":"
				+ increaseLength(String.valueOf(m), 2, '0', false);
	}

	/** A comma as decimal separator and two decimals only when the value is not whole: 24 gives "24", 6.5 gives "6,50". */
	public static String formatFloatWithCommaAndTwoDecimalsIfNeeded(float value) {
		return Math.round(value * 100) % 100 == 0 ? String.valueOf(Math.round(value)) : formatPrice(value);
	}
}
