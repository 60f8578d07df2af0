package gr.cyralix.ktel.common.android;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class KtelAndroidUtil {
	
	public final static int list_view_text_highlighted = Color.rgb(136, 0, 0);
	public final static int list_view_background = Color.rgb(32, 32, 32);

	public static TimeZone greekTimeZone = TimeZone.getTimeZone("Europe/Athens");
	public static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
	
	public static Locale greekLocale = new Locale("el","GR");
	public static Locale usLocale = Locale.US;
	
	/**
	 * SimpleDateFormat is not thread-safe, so the methods that use these shared formatters are
	 * synchronized.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", greekLocale);
	static {
		dateTimeFormat.setTimeZone(greekTimeZone);
	}
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", greekLocale);
	static {
		dateFormat.setTimeZone(greekTimeZone);
	}
	private static SimpleDateFormat timeNoSecFormat = new SimpleDateFormat("HH:mm", greekLocale);
	static {
		timeNoSecFormat.setTimeZone(greekTimeZone);
	}
	
	private KtelAndroidUtil() {}

	/**
	 * Uppercases by position. Each character found in the first string is replaced by the
	 * character at the same index in the second, so the two strings must stay the same length and
	 * aligned. Accents and final sigma are dropped, and Latin letters become the Greek capital on
	 * the same key, e.g. 'c' gives 'Ψ'. Other characters are kept, and null value throws.
	 */
	public static String convertKeyboardLettersToUpperGreek(String value) {		
		StringBuffer b = new StringBuffer(value);
		for (int i=0;i<b.length();i++) {	
			int index = "ΆΈΉΊΪΌΎΫΏάέήίϊΐόύϋΰώαβγδεζηθικλμνξοπρσςτυφχψωabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(b.charAt(i));
			if (index >= 0) {
				b.setCharAt(i, "ΑΕΗΙΙΟΥΥΩΑΕΗΙΙΙΟΥΥΥΩΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΣΤΥΦΧΨΩΑΒΨΔΕΦΓΗΙΞΚΛΜΝΟΠΩΡΣΤΘΩΣΧΥΖΑΒΨΔΕΦΓΗΙΞΚΛΜΝΟΠΩΡΣΤΘΩΣΧΥΖ".charAt(index));
			}		
		}
		return b.toString();
	}
	
	/**
	 * Decode a string and then create a byte array from that string (without messing with the bits).
	 * <br>Unsupported and illegal values will be ignored. In this case an empty array will be returned.
	 * <br>If you are seeing empty arrays returned but you think the string your passing are valid, 
	 * try to escape the string on the sending part before passing it to me for decoding.
	 * @param str	encoded string
	 * @return the byte array or an empty array if the input in unsupported or illegal.
	 * @throws RuntimeException with a cause UnsupportedEncondingException if something "impossible" happens
	 * while decoding
	 */
	public static byte[] stringToByteArray(String str) {		
		byte[] result;
		try {
			// ISO-8859-1 maps each char 0–255 to one byte, so every %XX escape comes back as
			// exactly that byte value.
			result = URLDecoder.decode(str, "ISO-8859-1").getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Error decoding string to byte array.", uee);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			result = new byte[]{};
		} catch (Exception e) {
			e.printStackTrace();
			result = new byte[]{};
		}
		return result;
	}
	
	public static synchronized String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}
	
	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	public static synchronized String formatTimeNoSec(Date date) {
		return timeNoSecFormat.format(date);
	}

}
