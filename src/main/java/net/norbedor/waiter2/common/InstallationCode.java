/*
 * Builds and checks twelve-digit installation codes that tie an expiration date and a printer
 * count to an installation id. generateCode clamps the day offset and the printer count, hashes
 * the id, offset, count and a fixed secret with MD5, and emits the offset (4 digits), the count
 * (2) and six digits taken from the digest. parceCode reads the offset and count back from the
 * first six characters, regenerates the code for the given id and accepts only an exact match.
 * main prints codes for a fixed list of installations through generate.
 */
package net.norbedor.waiter2.common;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Handles generation and parsing of installation codes.
 *
 */
public class InstallationCode {

	/**
	 * It is only appended to the hashed text and never written into the code, so the checksum
	 * depends on it as well as on the visible fields.
	 */
	private static final String SECRET= "INSTALLATION_CODE_SECRET";
	
	/**
	 * This is day zero for the four-digit expiration field. generateCode measures from it and
	 * parceCode adds the parsed offset back to it, so both sides must use the same base.
	 */
	private static final MyDate expirationDateBase = new MyDate(2012, 1, 1);
	
	/**
	 * It is padded to 20 digits for hashing, since a long has at most 19. It is never written into
	 * the code, which is why parceCode must be given it.
	 */
	private long id;					/* Up to 20 digits xxxxxxxxxxxxxxxx */
	private MyDate expirationDate;
	/**
	 * generateCode clamps this to 0..99 and writes the clamped value back into this field.
	 */
	private int numberOfPrinters;		/* Up to 2 digits xx */
	
	public InstallationCode(long id, MyDate expirationDate, int numberOfPrinters) {
		this.id= id;
		this.expirationDate= expirationDate;
		this.numberOfPrinters= numberOfPrinters;
	}
	
	/**
	 * Generates the code for the current values of this installation code.  
	 * @return A nicely formated String of 12 numbers.
	 */
	public String generateCode() {
		try {
			// This is the day difference as MyDate computes it, clamped to 0..9999 to fit four
			// digits. For example, a negative difference becomes 0 and 12000 becomes 9999.
			int exp= expirationDate.differenceInDays(expirationDateBase);
			if (exp < 0) {
				exp= 0;
			}
			else if (exp > 9999) {
				exp= 9999;
			}
			if (numberOfPrinters < 0) {
				numberOfPrinters= 0;
			}
			else if (numberOfPrinters > 99) {
				numberOfPrinters= 99;
			}

			// The hash input is the 20-digit id, the 4-digit offset, the 2-digit count, then the
			// secret. For example, id 42, offset 950 and 3 printers give 00000000000000000042,
			// 0950 and 03, followed by the secret.
			StringBuffer b= new StringBuffer();
			b.append(fixDigits(id, 20));
			b.append(fixDigits(exp, 4));
			b.append(fixDigits(numberOfPrinters, 2));
			b.append(SECRET);
			
			// Checksum from bytes 2..5 of the MD5 digest.
			MessageDigest digester= MessageDigest.getInstance("MD5");
			digester.update(b.toString().getBytes("UTF-8"));
			byte[] d= digester.digest();
			// The bytes are packed big-endian, and masking each with 0xff stops sign extension.
			// The int can be negative; fixDigits then uses its absolute value and keeps its last
			// six digits.
			int dig= ((d[5] & 0xff) | ((d[4] & 0xff) << 8) | ((d[3] & 0xff) << 16) | ((d[2] & 0xff) << 24));

			// Only the offset, count and checksum are emitted, giving 4 + 2 + 6 = 12 digits, such
			// as 0950, 03 and then six checksum digits.
			StringBuffer r= new StringBuffer();
			r.append(fixDigits(exp, 4));
			r.append(fixDigits(numberOfPrinters, 2));
			r.append(fixDigits(dig, 6));
			return r.toString();
		}
		catch (NoSuchAlgorithmException e) {
			// Should not happen.
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e) {
			// Should not happen.
			throw new RuntimeException(e);
		}
	}

	// Uses the absolute value; pads with leading zeros or keeps the last digits so the result is exactly digits long.
	private static String fixDigits(long number, int digits) {
		// The parameter is a long, so a negative checksum int is made positive here without
		// overflow.
		if (number < 0) {
			number= -number;
		}
		if (digits < 1) {
			digits= 1;
		}
		
		StringBuffer result= new StringBuffer(String.valueOf(number));
		if (result.length() == digits) {
			return result.toString();
		}
		else if (result.length() > digits) {
			// When the number is too long, the rightmost digits are kept. For example, 1234567
			// with 6 digits gives 234567.
			return result.substring(result.length() - digits);
		}
		else {
			// When the number is too short, zeros are prepended. For example, 42 with 4 digits
			// gives 0042.
			do {
				result.insert(0, '0');
			} while (result.length() < digits);
			return result.toString();
		}
	}

	/**
	 * Parces a code and reconstructs the installation code it represents. If the code does not match the generated code for the specified id number, null is returned.
	 * @param id This installation's id.
	 * @param code The code that contains the rest of the install information.
	 * @return The reconstructed installation code.
	 */
	public static InstallationCode parceCode(long id, String code) {
		// The method returns null for any code that is too short, not numeric where parsed, or
		// whose regenerated form differs.
		InstallationCode c= null; 
		MyDate expirationDate;
		int numberOfPrinters;
		try {
			// Only the first six characters are parsed here. Anything after them is checked solely
			// by the full string comparison below.
			int exp= Integer.parseInt(code.substring(0, 4));
			// A code built from a clamped offset restores the clamped date, not the date it was
			// generated from.
			expirationDate= new MyDate(expirationDateBase, exp);
			numberOfPrinters= Integer.parseInt(code.substring(4, 6));
		}
		catch (IndexOutOfBoundsException e) {
			return c;
		}
		catch (NumberFormatException e) {
			return c;
		}
		
		c= new InstallationCode(id, expirationDate, numberOfPrinters);
		// The code is regenerated with the caller's id and the parsed fields. A wrong id, a
		// changed checksum or extra characters all make the strings differ.
		if (!code.equals(c.generateCode())) {
			c= null;
		}
		return c;
	}
	
	public long getId() {
		return id;
	}

	public MyDate getExpirationDate() {
		return expirationDate;
	}

	public int getNumberOfPrinters() {
		return numberOfPrinters;
	}
	
	@Override
	public String toString() {
		return "id:" + id + ", exp:" + expirationDate.toShortestString() + ", pr:" + numberOfPrinters;
	}
	
	/**
	 * A fixed run of spaces is appended, then the result is cut to n characters. Longer names are
	 * therefore truncated, and n cannot exceed the string plus that run.
	 */
	private static String padToWidth(String s, int n) {
		String padding= "                                            ";
		return (s + padding).substring(0, n);
	}
	
	/**
	 * Prints one aligned row: the name, the id as formatted by Waiter2Util.formatToPacks, the
	 * date, the printer count and the generated code.
	 */
	private static void generate(String name, long id, MyDate expirationDate, int numberOfPrinters) {
		InstallationCode c= new InstallationCode(id, expirationDate, numberOfPrinters);
		System.out.println(padToWidth(name, 27) + 
				padToWidth(Waiter2Util.formatToPacks(c.id), 26) + 
				padToWidth(expirationDate.toShortestString(), 10) +
				padToWidth(String.valueOf(numberOfPrinters), 4) +
				c.generateCode());
	}
	
	// Prints the installation codes for a fixed list of installations.
	public static void main(String[] args) {
		// These hold the shared date and printer count used by many of the rows below.
		MyDate print_my= new MyDate(2014, 9, 1);
		int PRINT_MY= 9;
		
		generate("my d", 6272461639610029171L, print_my, PRINT_MY);
		generate("my c1", 2748750759996640902L, print_my, PRINT_MY);
		generate("my c2", 3000130195260192376L, print_my, PRINT_MY);
		generate("my em1", 1503529771307136197L, print_my, PRINT_MY);
		generate("my em2", 3229027822654229560L, print_my, PRINT_MY);
		generate("my desire", 62568419002501L, print_my, PRINT_MY);
		generate("my gsii", 22530409229309L, print_my, PRINT_MY);
		generate("my xp", 35547134061876L, print_my, PRINT_MY);
		generate("alex ideos x5", 30912612803032L, print_my, PRINT_MY);
		generate("alex ideos x5 new", 190114503412456L, print_my, PRINT_MY);
		generate("alex zopo", 34936063024L, print_my, PRINT_MY);
		generate("alex sony", 198266407784906L, print_my, PRINT_MY);
		generate("alex note3", 79552443530758L, print_my, PRINT_MY);
		generate("doe", 9033350145181L, new MyDate(2014, 8, 15), 0);
		
		System.out.println();
		generate("tmp1", 9033350145181L, new MyDate(2014, 5, 28), 3);
		generate("tmp2", 150125951619L, new MyDate(2013, 6, 27), 0);
		generate("tmp3", 18039923023538L, new MyDate(2013, 9, 24), 3);
		generate("tmp4", 18039923020190L, new MyDate(2013, 9, 24), 3);
		generate("tmp5", 119836994156353L, new MyDate(2013, 9, 24), 3);
	
		System.out.println();
		generate("bob gsii", 132864555970345L, print_my, PRINT_MY);
		generate("bob wildfire", 31544724469235L, print_my, PRINT_MY);
		generate("bob tablet 10'", 167449147590195L, print_my, PRINT_MY);
		
		System.out.println();
		generate("DEMO SMITH", 621199316990L, new MyDate(2012, 8, 30), 0);
		generate("DEMO JONES", 37756908206L, new MyDate(2012, 8, 31), 0);
		generate("DEMO DOE", 132864559088628L, new MyDate(2012, 8, 31), 0);
		generate("DEMO 10", 10516866495L, new MyDate(2012, 9, 14), 0);
		generate("DEMO 11", 10516866429L, new MyDate(2012, 9, 14), 0);
		
		generate("ACME 5", 10516866913L, new MyDate(2012, 8, 31), 3);
		generate("BROWN JOHN 2", 55425634907L, new MyDate(2012, 8, 31), 1);
		generate("PAUL TAYLOR", 163671699766653L, new MyDate(2013, 5, 1), 3);
		generate("BROWN 2 CAFE ALPHA", 10514491712L, new MyDate(2012, 8, 31), 2);
		generate("BROWN JOHN 3", 55421895627L, new MyDate(2012, 8, 31), 1);
		generate("WILSON", 10516853387L, new MyDate(2012, 8, 31), 1);
		
		generate("ACME SUPPORT", 10514735543L, print_my, PRINT_MY);
		generate("WILSON TAVERN BETA", 37752277299L, new MyDate(2012, 8, 31), 2);
		generate("(A7) real1", 163671699788611L, new MyDate(2012, 7, 31), 3);
		generate("BROWN 1 TAVERN BETA", 37756725608L, new MyDate(2012, 8, 31), 2);
		generate("BROWN 3 CAFE ALPHA", 10514492220L, new MyDate(2012, 8, 31), 2);
		generate("BROWN JOHN 1", 55425634218L, new MyDate(2012, 8, 31), 1);
		generate("MILLER SAM", 37756720744L, new MyDate(2012, 8, 31), 1);
		generate("MOORE", 10514516470L, print_my, PRINT_MY);
		
		generate("TOM HARRIS", 10516852933L, new MyDate(2013, 5, 1), 3);
		generate("LEWIS real 2", 163671699785965L, print_my, 1);
		generate("ACME ΧΑΛΑΣΜΕΝΟ", 10514561464L, new MyDate(2012, 8, 31), 3);
		generate("ACME 10", 10516851673L, new MyDate(2012, 9, 14), 1);
		generate("ACME 11", 37756888664L, new MyDate(2012, 9, 14), 1);
		generate("DEMO Walker", 119310806160232L, new MyDate(2012, 9, 14), 0);
		generate("CAFE GAMMA", 10516853205L, new MyDate(2012, 9, 14), 1);
		generate("CAFE GAMMA", 37756910480L, new MyDate(2012, 9, 14), 1);
	}
}
