/*
 * Spells out whole amounts as Greek words, and prices as a whole part plus a hundredths part, each
 * followed by its singular or plural unit name. The int method walks the value in groups of three
 * digits, from billions down to units, and builds words from the static tables. The hundreds table
 * is picked by the gender argument plus one, so the constants -1, 0 and 1 select its three rows.
 * Thousand groups take the -1 forms, million and larger groups the 0 forms, and only the last
 * group uses the caller's gender.
 */
package gr.cyralix.ktel.common;

public class KtelUtilNumberFormat {
	
	public static final int GENOS_8HLYKO = -1;
	public static final int GENOS_OYDETERO = 0;
	public static final int GENOS_ARSENIKO = 1;	
	
	private static String[] monades = {		
		"",
		"ένα ", "δύο ", "τρία ", "τέσσερα ",
		"πέντε ", "έξι ", "επτά ", "οκτώ ", "εννιά ",
		"δέκα ", "έντεκα ", "δώδεκα ", "δεκατρία "
	};	
	private static String[] dekades = {
		"",
		"δεκα", "είκοσι ", "τριάντα ", "σαράντα ", "πενήντα ",
		"εξήντα ", "εβδομήντα ", "ογδόντα ", "εννενήντα "
	};	
	private static String[][] ekatontades = {
		{ // θήλυκα
			"",
			"εκατόν ", "διακόσιες ", "τριακόσιες ", "τετρακόσιες ",
			"πεντακόσιες ", "εξακόσιες ", "επτακόσιες ",
			"οκτακόσιες ", "εννιακόσιες ", "χίλιες "			
		},
		{ // ουδέτερα
			"",
			"εκατόν ", "διακόσια ", "τριακόσια ", "τετρακόσια ",
			"πεντακόσια ", "εξακόσια ", "επτακόσια ",
			"οκτακόσια ", "εννιακόσια ", "χίλια "
		},
		{ // αρσενικά
			"",
			"εκατόν ", "διακόσιοι ", "τριακόσιοι ", "τετρακόσιοι ",
			"πεντακόσιοι ", "εξακόσιοι ", "επτακόσιοι ",
			"οκτακόσιοι ", "εννιακόσιοι ", "χίλιοι "			
		}
	};
	private static String[] murio = {
		"", "",	"ένα εκατομμύριο ",
		"ένα δισεκατομμύριο ",
		"ένα τρισεκατομμύριο "
	};
	private static String[] muria = {
		"",	"χιλιάδες ", "εκατομμύρια ",
		"δισεκατομμύρια ", "τρισεκατομμύρια "
	};
	
	private KtelUtilNumberFormat() {}

	/**
	 * Rounds to whole hundredths first, so 12.5 becomes 1250, giving 12 units and 50 cents. The
	 * singular names are used only for exactly 1, and a zero part reads as the zero word.
	 */
	public static String olografws(float price, 
			String unitName, String unitNamePlural, int unitGenos,
			String centName, String centNamePlural, int centGenos, String endName) {
		int price100 = Math.round(price*100);  
		int intPrice = price100 / 100;
		int decPrice = (price100 % 100);  
			
		return 
			olografws(intPrice, unitGenos) + 
			(intPrice != 1 ? unitNamePlural : unitName) + " "+
			endName + 
			" " +
			olografws(decPrice, centGenos) + 
			(decPrice != 1 ? centNamePlural : centName);
	}
	
	public static String olografws(int poso, int genos) {
		if (poso != 0) {
			StringBuffer result = new StringBuffer();		
			// mr is the power of 1000, counted from 3 down to 0. An int stays below about 2.1
			// billion, so the mr=3 group is at most 2.
			for (int mr=3; mr>=0; mr--) {
				int g;
				if (mr == 0) {
					g = genos;
				} else if (mr == 1) {
					g = GENOS_8HLYKO;
				} else {
					g = GENOS_OYDETERO;
				}			
				// the three digits belonging to the current power of 1000
				int em = poso / (int) Math.pow(1000, mr) % 1000;
				// A group of exactly one above the units uses the one-thousand or one-million
				// style word instead of a numeral followed by the plural.
				if (em == 1 && mr != 0) {				
					if (mr == 1) {
						result.append(ekatontades[1+genos][10]);
					} else {
						result.append(murio[mr]);		
					}				
				} else if (em == 100) {
					result.append("εκατό ");
					result.append(muria[mr]);
				} else if (em != 0) {
					// Example: 2013 with neuter gender. Group 1 is 2, which appends the word for
					// two and then the plural thousand word. Group 0 is 13, read from monades[13].
					int e = em / 100;
					result.append(ekatontades[g+1][e]);
					int d = em % 100;
					// 10 to 13 each have their own word in monades. 14 to 19 join the prefix
					// dekades[1], which has no trailing space, to the unit word.
					if (d >= 10 && d <= 13) {
						if (d == 13 && g != GENOS_OYDETERO) {
							result.append("δεκατρείς ");
						} else {
							result.append(monades[d]);
						}
					} else {			
						d = d / 10;
						int m = em % 10;
						result.append(dekades[d]);				
						// Ones digits 1, 3 and 4 change form with gender, while other digits have
						// a single form in monades.
						if (m == 1 && g == GENOS_8HLYKO) {
							result.append("μία ");
						} else if (m == 1 && g == GENOS_ARSENIKO)  {
							result.append("ένας ");					
						} else if (m == 3 && g != GENOS_OYDETERO) {
							result.append("τρεις ");
						} else if(m == 4 && g != GENOS_OYDETERO) {
							result.append("τέσσερις ");
						} else {
							result.append(monades[m]);
						}
					}
					result.append(muria[mr]);
				}
			}
			return result.toString();
		} else {
			// Zero yields the zero word, so the result is never empty.
			return "μηδέν ";
		}
	}
	
}
