/*
 * Static formatting and parsing helpers for the program. Prices and quantities are rounded to
 * hundredths and shown with a decimal separator, and dates get a pattern chosen by how far they
 * lie from now. Numbers can be zero-padded, given a check digit or fitted to a fixed width, and
 * integer codes map to labels. The decimal separator and currency symbol come from the default
 * locale once, when the class loads. The overloads pass them as defaults into the three-argument
 * price and quantity methods, which do the work.
 */
package net.norbedor.waiter2.common;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.norbedor.myserialization.base.MySerializableList;

public class Waiter2Util {
    /**
     * Run of spaces used by fixLength as padding; longer gaps are filled by recursing more than
     * once.
     */
    private static final String SPACES = "                                                                      ";
    private static final SimpleDateFormat shortDayOfWeekShortTimeFormat = new SimpleDateFormat("EEE HH:mm");
    /**
     * The no-argument constructor takes the default locale, so the separator and currency below
     * are fixed at class load.
     */
    private static final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    private static final String YPODIASTOLI_DEFAULT = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
    private static final String CURRENCY = decimalFormatSymbols.getCurrencySymbol();

    private Waiter2Util() {
    }

    public static String dayOfWeekShortTimeToString(Date date) {
        return shortDayOfWeekShortTimeFormat.format(date);
    }

    public static String dateTimeToFlexibleString(Date date) {
        // Uses the absolute distance from now, so future dates pick a pattern the same way as past
        // ones.
        long m = Math.abs(System.currentTimeMillis() - date.getTime()) / 1000L / 60L;
        long h = m / 60L;
        long d = h / 24L;
        String f;
        // Example: a date 30 hours ago gives h=30 and d=1, so the weekday form "EEE HH:mm" is
        // chosen; under 8 hours only the time is shown.
        if (h < 8L)
            f = "HH:mm";
        else
            if (d < 2L)
                f = "EEE HH:mm";
            else
                if (d < 100L)
                    f = "d-MMM HH:mm";
                else
                    f = "d-MMM-yyyy HH:mm";
        // A new formatter is built on each call because the pattern varies per call.
        return (new SimpleDateFormat(f)).format(date);
    }

    public static String priceToString(double price) {
        return priceToString(price, false, YPODIASTOLI_DEFAULT);
    }

    public static String getCurrency() {
        return CURRENCY;
    }

    public static String priceToString(double price, boolean showCurrency) {
        return priceToString(price, showCurrency, YPODIASTOLI_DEFAULT);
    }

    public static String priceToString(double price, String ypodiastoli) {
        return priceToString(price, false, ypodiastoli);
    }

    public static String priceToString(double price, boolean showCurrency, String ypodiastoli) {
        // Negative prices are formatted as their absolute value with a leading minus, through the
        // same rules.
        if (price < 0.0D)
            return "-" + priceToString(-price, showCurrency, ypodiastoli);
        // Zero puts the currency before the number, while the final return puts it after.
        if (price == 0.0D)
            return (showCurrency ? CURRENCY + " " : "") + "0" + ypodiastoli + "00";
        // Example: 12.5 gives price100=1250, intPrice=12 and decPrice=50, so the result is "12" +
        // separator + "50".
        int price100 = (int)Math.round(100D * price);
        int intPrice = price100 / 100;
        int decPrice = price100 % 100;
        boolean showDecPrice;
        // Whole amounts of 100 or more drop the decimals: 150.0 gives "150", while 99.0 keeps them
        // as "99" + separator + "00".
        if (decPrice <= 0 && intPrice >= 100)
            showDecPrice = false;
        else
            showDecPrice = true;
        return intPrice + (showDecPrice ? ypodiastoli + atleastTwoDigitInt(decPrice) : "") + (showCurrency ? " " + CURRENCY : "");
    }

    public static String quantityToString(double quantity) {
        return quantityToString(quantity, YPODIASTOLI_DEFAULT);
    }

    public static String quantityToString(double quantity, String ypodiastoli) {
        return quantityToString(quantity, ypodiastoli, false);
    }

    public static String quantityToString(double quantity, String ypodiastoli, boolean alwaysShowDec) {
        // A null separator falls back to the locale default.
        if (ypodiastoli == null)
            ypodiastoli = YPODIASTOLI_DEFAULT;
        if (quantity < 0.0D)
            return "-" + quantityToString(-quantity, ypodiastoli, alwaysShowDec);
        // Zero is shown as a bare "0" without decimals, even when alwaysShowDec is set.
        if (quantity == 0.0D)
            return "0";
        int quantity100 = (int)Math.round(100D * quantity);
        int intQuantity = quantity100 / 100;
        int decQuantity = quantity100 % 100;
        // Example: 2.0 gives "2", but 0.05 gives quantity100=5 and shows "0" + separator + "05".
        if (decQuantity == 0 && !alwaysShowDec)
            return String.valueOf(intQuantity);
        else
            return intQuantity + String.valueOf(ypodiastoli) + atleastTwoDigitInt(decQuantity);
    }

    public static double parseDouble(String text) throws NumberFormatException {
        // A null text throws NullPointerException from trim; blank text yields 0.
        String s = text.trim();
        // Commas become dots, so "3,5" parses as 3.5.
        return s.length() != 0 ? Double.parseDouble(s.replace(',', '.')) : 0.0D;
    }

    @Deprecated
    public static String priorityToString(int priority) {
        switch(priority) {
        case 50:
            return "BEFORE FIRST";

        case 100:
            return "FIRST";

        case 150:
            return "BEFORE SECOND";

        case 200:
            return "SECOND";

        case 250:
            return "BEFORE DESSERT";

        case 300:
            return "DESSERT";

        case 400:
            return "DRINK";

        case 9999:
            return "OTHER";
        }
        return "?";
    }

    @Deprecated
    public static String payTypeToString(int payType) {
        switch(payType) {
        case 1:
            return "Cash";

        case 2:
            return "Credit";

        case 3:
            return "Room Charge";

        case 99:
            return "Other";
        }
        return "?";
    }

    public static String atleastTwoDigitInt(int number) {
        // Pads a single digit with a leading zero, so 5 becomes "05" and 42 stays "42".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    // Appends a check digit, pads with leading zeros and groups the digits in packs of four.
    public static String formatToPacks(long n) {
        // Example: 12345 has digit sum 15, so its check digit is 5, giving "123455". That is
        // padded to "00123455" and grouped as "0012 3455".
        StringBuffer number = new StringBuffer(20);
        number.append(n);
        int c = 0;
        int i;
        for(i = 0; i < number.length(); i++)
            c += Integer.parseInt(String.valueOf(number.charAt(i)));

        // The check digit brings the digit sum up to a multiple of ten; a sum already divisible by
        // ten gets 0.
        number.append((10 - c % 10) % 10);
        // Rounds the digit count up to whole packs of four, so the zero padding below fills only
        // the first pack.
        int packs = number.length() / 4 + (number.length() % 4 != 0 ? 1 : 0);
        int digits = packs * 4;
        int length = packs * 5;
        while(number.length() < digits)
            number.insert(0, '0');
        StringBuffer res = new StringBuffer(length);
        i = 0;
        do {
            if(i >= number.length())
                break;
            // A space goes before every fourth digit except the first.
            if(i != 0 && i % 4 == 0)
                res.append(' ');
            char c1 = number.charAt(i);
            res.append(c1);
            i++;
        } while(true);
        return res.toString();
    }
    
    public static String fourDigit(long i){
    	String s = String.valueOf(i);
    	// Example: 12 becomes "0012", while 123456 keeps its last four digits, "3456".
    	if (s.length()==4)
        	return s;
    	if (s.length()>4)
        	return s.substring(s.length()-4);
    	while (s.length()<4)
    		s = "0"+s;
    	return s;
    }

    public static String fixLength(String text, int newLength, boolean rightAligned) {
        int currentLength = text.length();
        // Text at or above the target length is cut, keeping the right end when right-aligned and
        // the left end otherwise.
        if(currentLength >= newLength) {
            if(rightAligned)
                return text.substring(currentLength - newLength, currentLength);
            else
                return text.substring(0, newLength);
        } else if(rightAligned)
            return fixLength(SPACES + text, newLength, rightAligned);
        else
            return fixLength(text + SPACES, newLength, rightAligned);
    }
    
    public static boolean listOfIntegersContains(MySerializableList listOfIntegers, int element){
    	for(int i=0;i<listOfIntegers.size();i++){
    		// Each element is cast to Integer, so an element of another type throws
    		// ClassCastException.
    		if(((Integer)listOfIntegers.elementAt(i)).intValue()==element)
    			return true;
    	}
    	
    	return false;
    	
    }
}
