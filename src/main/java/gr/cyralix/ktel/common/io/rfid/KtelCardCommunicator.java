/*
 * Reads and writes a transit card's data on an Ultralight C tag through the inherited byte cache
 * mem, where page p starts at mem[4p]. Each write goes to the card with device.writeOnePage first
 * and only then updates mem. Page 4 holds card type, random seed and a two-byte transaction
 * number. Pages 5-7 are read by card type: wallet end and target start counters, ten
 * departure/destination bytes plus an end date, or departure, destination and start/end dates.
 * Pages 8-39 hold a 128-byte signature. Getters only read mem, so it must be filled first (as main
 * does with setMem).
 */
package gr.cyralix.ktel.common.io.rfid;

import gr.cyralix.ktel.common.dataobjects.card.KtelCardData;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.io.rfid.acr122s.Acr122s;
import gr.cyralix.ktel.common.io.rfid.encryption.Encryption;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class KtelCardCommunicator extends UltralightCCommunicator {

	//types
	public static final int TYPE_WALLET = 1;
	public static final int TYPE_DISPOSABLE_10_DEP_DEST = 2;
	public static final int TYPE_UNLIMITED = 3;
	public static final int TYPE_LIMITED_32_DAYS = 4;
	
	public KtelCardCommunicator(RfidDevice device) {
		super(device);
	}
	
	public KtelCardCommunicator(RfidDevice device, byte[] memToBeCloned) {
		super(device, memToBeCloned);
	}

	//-----------------------card info
	
	public int getCardType() {
		// The card type is byte 0 of page 4, compared against the TYPE_ constants by the isType
		// methods.
		return intFromBytes(mem[16]);
	}

	public int getRandomSeed() {
		return intFromBytes(mem[17]);
	}

	public int getLastTransactionNumber() {
		return intFromBytes(mem[18], mem[19]);
	}
	
	/**
	 * Page 4 is written as one four-byte unit, so type, seed and transaction number always change
	 * together.
	 */
	public void writeCardInfo(int cardType, int randomSeed, int lastTransactionNumber) throws IOException {
		byte[] b = intToTwoBytes(lastTransactionNumber);
		device.writeOnePage(4, (byte)cardType, (byte)randomSeed, b[0], b[1]);
		mem[16] = (byte)cardType;
		mem[17] = (byte)randomSeed;
		mem[18] = b[0];
		mem[19] = b[1];
	}
	
	@Deprecated
	public void writeLastTransactionNumber(int lastTransactionNumber) throws IOException {
		byte[] b = intToTwoBytes(lastTransactionNumber);
		// A page write replaces all four bytes, so the cached type and seed are written back
		// unchanged alongside the new number.
		device.writeOnePage(4, mem[16], mem[17], b[0], b[1]);
		mem[18] = b[0];
		mem[19] = b[1];
	}
	
	//-----------------------signature in pages 8 to 39
	
	public byte[] getSignature() {
		// 128 bytes starting at mem[32] cover pages 8 through 39, four bytes per page.
		return Arrays.copyOfRange(mem, 32, 32+128);
	}
	
	public void writeSignature(byte[] signature) throws IOException {
		if (signature == null || signature.length != 128) {
			throw new IllegalArgumentException("Signature must be 128 bytes long");
		}
		// pageIndex 0 goes to page 8 and signature[0..3], pageIndex 31 to page 39 and
		// signature[124..127]. If any write throws, mem is left unchanged even though earlier
		// pages were already written.
		for (int pageIndex=0; pageIndex<32; pageIndex++) {
			int byteIndex = pageIndex*4;
			device.writeOnePage(pageIndex+8, signature[byteIndex], signature[byteIndex+1], signature[byteIndex+2], signature[byteIndex+3]);
		}
		//update mem cache
		for (int i=0; i<signature.length; i++) {
			mem[i+32] = signature[i];
		}
	}
	
	//------------------------
	
	public static SecureRandom secureRandom;
	static {
		try {
			secureRandom = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			secureRandom = new SecureRandom();
		}
		secureRandom.setSeed(System.currentTimeMillis());
	}
	
	//------------------------------------------------- wallet card - common functions
	public boolean isTypeWallet() {
		return getCardType() == TYPE_WALLET;
	}
	
	/**
	 * One counter unit is worth 0.10, so money is converted to units by dividing by this and
	 * rounding.
	 */
	public static final float CARD_TYPE_1_PRICE_PER_UNIT = 0.10f;
	
	//end counter in page 5, bytes 0-1
	public int getEndCounter() {
		return intFromBytes(mem[20], mem[21]);
	}
	
	/**
	 * The end counter takes page 5 bytes 0-1; the two extra bytes fill the rest of the page, and
	 * wallet code always passes zeros.
	 */
	public void writeEndCounter(int endCounter, byte extraByte1, byte extraByte2) throws IOException {
		byte[] b = intToTwoBytes(endCounter);
		device.writeOnePage(5, b[0], b[1], extraByte1, extraByte2);
		mem[20] = b[0];
		mem[21] = b[1];
		mem[22] = extraByte1;
		mem[23] = extraByte2;
	}
	
	//target start counter in page 6, bytes 0-1
	public int getTargetStartCounter() {
		return intFromBytes(mem[24], mem[25]);
	}
	
	/**
	 * The target start counter takes page 6 bytes 0-1 and records the value the 16-bit counter
	 * must reach once a debit finishes.
	 */
	public void writeTargetStartCounter(int targetStartCounter, byte extraByte1, byte extraByte2) throws IOException {
		byte[] b = intToTwoBytes(targetStartCounter);
		device.writeOnePage(6, b[0], b[1], extraByte1, extraByte2);
		mem[24] = b[0];
		mem[25] = b[1];
		mem[26] = extraByte1;
		mem[27] = extraByte2;
	}
	
	
	//------------------------------------------------- wallet card - write
	public void initializeWallet(boolean buzzOnSuccess) throws IOException {
		// Authentication is removed before any write. A new wallet starts with zero balance: end
		// counter and target start counter both equal the card's current 16-bit counter, so
		// isWalletStartCounterValid holds and getBalance is 0.
		removeAuthentication();
		secureRandom.setSeed(System.currentTimeMillis());
		byte[] uuid = getUuid();
		int cardType = TYPE_WALLET;
		int randomSeed = secureRandom.nextInt(256);
		int initialTransactionNumber = 0;
		int startCounter = get16BitCounter();
		int endCounter = startCounter;
		int targetStartCounter = startCounter;
		byte[] signature;
		try {
			// Signing happens before any write, so a signing failure leaves the card untouched;
			// any Throwable is wrapped as IOException.
			signature = Encryption.sign(packWalletDataToSign(uuid, cardType, randomSeed, endCounter));
		} catch (Throwable e) {
			throw new IOException("Error signing card data", e);
		}
		writeCardInfo(cardType, randomSeed, initialTransactionNumber);
		writeEndCounter(endCounter, (byte)0, (byte)0);
		writeTargetStartCounter(targetStartCounter, (byte)0, (byte)0);
		writeSignature(signature);
		if (buzzOnSuccess) {
			try {
				device.buzz(true);
			} catch (IOException e) {}
		}
	}
	
	public KtelCardTransaction credit(float money) throws IOException, KtelCardTransactionException {
		return credit(money, true, true);
	}
	
	/**
	 * Credits a wallet by raising its end counter and re-signing it; the 16-bit counter is not
	 * touched. The two flags let a caller skip the signature and start counter checks, which the
	 * one-argument overload always keeps on.
	 */
	public KtelCardTransaction credit(float money, boolean onlyIfSignIsVerified, boolean onlyIfStartCounterIsValid) throws IOException, KtelCardTransactionException {
		String cardCode = getUuidAsString();
		if (!isTypeWallet()) {
			throw new KtelCardTransactionException(cardCode, "Λάθος τύπος κάρτας.", null);
		}
		if (onlyIfSignIsVerified && !isWalletSignVerified()) {
			throw new KtelCardTransactionException(cardCode, "Πρόβλημα με την επαλήθευση της κάρτας.", null);
		}
		if (onlyIfStartCounterIsValid && !isWalletStartCounterValid()) {
			throw new KtelCardTransactionException(cardCode, "Προβληματική κάρτα.", null);
		}
		// Slightly negative values within the tolerance and zero are accepted; a zero credit still
		// draws a new random seed and re-signs the card.
		if (money < -0.001f) {
			throw new KtelCardTransactionException(cardCode, "Λάθος παράμετροι πίστωσης.", null);
		}
		
		//*** add money
		int before = getEndCounter();
		// For example money 2.50 gives round(2.5/0.10) = 25 units, so an end counter of 100
		// becomes 125. Above 65535 the value no longer fits the two bytes written to page 5, so
		// the credit is refused.
		int after = before + Math.round(money / CARD_TYPE_1_PRICE_PER_UNIT);
		if (after > 65535) {
			throw new KtelCardTransactionException(cardCode, "Δεν υπάρχει διαθέσιμη χωρητικότητα.", null);
		}
		float previousBalance = getBalance();
		
		secureRandom.setSeed(System.currentTimeMillis());
		byte[] uuid = getUuid();
		int cardType = getCardType();
		int randomSeed = secureRandom.nextInt(256);
		byte[] signature;
		try {
			signature = Encryption.sign(packWalletDataToSign(uuid, cardType, randomSeed, after));
		} catch (Throwable e) {
			throw new IOException("Error signing card data", e);
		}
		int newTransactionNumber;
		// Only a credit above 0.001 consumes a new transaction number; a zero credit keeps the
		// last one.
		if (money > 0.001f) {
			newTransactionNumber = getLastTransactionNumber()+1;
		} else {
			newTransactionNumber = getLastTransactionNumber();
		}
		// Card info, end counter and signature are written as separate pages. The signature covers
		// the new seed and end counter, so if the card is removed part way, isWalletSignVerified
		// fails until a complete set is written.
		writeCardInfo(getCardType(), randomSeed, newTransactionNumber);
		writeEndCounter(after, (byte)0, (byte)0);
		writeSignature(signature);
		try {
			device.buzz(true);
		} catch (IOException e) {}
		return new KtelCardTransaction(false, cardCode, newTransactionNumber, previousBalance, previousBalance+money, new KtelCardData(this), "", "");
	}
	
	//rewrites card info, end counter and signature from the given card data
	public boolean fixCredit(KtelCardData newCardData) throws IOException {
		// Writes the given data's fields without checking them; the target start counter and
		// 16-bit counter are left as they are.
		writeCardInfo(newCardData.getCardType(), newCardData.getRandomSeed(), newCardData.getLastTransactionNumber());
		writeEndCounter(newCardData.getEndCounter(), (byte)0, (byte)0);
		writeSignature(newCardData.getSignature());
		try {
			device.buzz(true);
		} catch (IOException e) {}
		return true;
	}
	
	/**
	 * Debits a wallet by advancing the card's 16-bit counter; the end counter and signature stay
	 * as they are, so no re-signing is needed.
	 */
	public KtelCardTransaction debit(float money) throws IOException, KtelCardTransactionException {
		String cardCode = getUuidAsString();
		if (!isTypeWallet()) {
			throw new KtelCardTransactionException(cardCode, "Λάθος τύπος κάρτας.", null);
		}
		if (!isWalletSignVerified()) {
			throw new KtelCardTransactionException(cardCode, "Πρόβλημα με την επαλήθευση της κάρτας.", null);
		}
		if (!isWalletStartCounterValid()) {
			throw new KtelCardTransactionException(cardCode, "Προβληματική κάρτα.", null);
		}
		
		//*** deduct money
		if (money <= 0f) {
			throw new KtelCardTransactionException(cardCode, "Λάθος παράμετροι χρέωσης.", null);
		}
		// For example money 3.70 gives 37 units; with counter 100 and end counter 130 the check
		// fails, since 137 exceeds 130.
		int total = Math.round(money / CARD_TYPE_1_PRICE_PER_UNIT);
		int startCounter = get16BitCounter();
		int endCounter = getEndCounter();
		if (startCounter+total > endCounter) {
			throw new KtelCardTransactionException(cardCode, "Δεν υπάρχει διαθέσιμο υπόλοιπο.", null);
		}
		float previousBalance = getBalance();
		
		int newTransactionNumber = getLastTransactionNumber()+1;
		// The transaction number and target start counter are written before the counter moves. If
		// the card is removed during the increments, the counter stays below its target,
		// isWalletStartCounterValid fails, and fixWalletStartCounter can finish the remaining
		// units.
		writeCardInfo(getCardType(), getRandomSeed(), newTransactionNumber);
		writeTargetStartCounter(startCounter+total, (byte)0, (byte)0);
		int added = 0;
		// increment16BitCounter is called with at most 15 units per call, so 37 units become calls
		// of 15, 15 and 7.
		while(added < total) {
			int d = total-added;
			if (d > 15) {
				d = 15;
			}
			added = added + d;
			increment16BitCounter(d);
		}
		//card write done, try to buzz
		try {
			device.buzz(true);
		} catch (IOException e) {}
		// The returned new balance is previousBalance minus the requested money, not a value
		// recomputed from the counters.
		return new KtelCardTransaction(true, cardCode, newTransactionNumber, previousBalance, previousBalance-money, new KtelCardData(this), "", "");
	}

	//----------------------------wallet card - security 
	public boolean isWalletSignVerified() throws IOException {
		// The signed data is rebuilt from the cached uuid, type, seed and end counter, so any
		// change to these without a matching signature makes verification return false.
		if (!isTypeWallet())
			return false;
		try {
			return Encryption.verify(packWalletDataToSign(getUuid(), getCardType(), getRandomSeed(), getEndCounter()), getSignature());		
		} catch (Throwable e) {
			throw new IOException("Error checking card signature", e);
		}
	}
	
	/**
	 * Layout is the uuid bytes, then type, seed and two end counter bytes; a uuid of n bytes gives
	 * n+4 bytes. Only the low byte of type and seed is kept.
	 */
	public static byte[] packWalletDataToSign(byte[] uuid, int cardType, int randomSeed, int endCounter) {
		byte[] data = new byte[uuid.length+1+1+2];
		for (int i=0; i<uuid.length; i++) {
			data[i] = uuid[i];
		}
		data[uuid.length] = (byte)cardType;
		data[uuid.length+1] = (byte)randomSeed;
		byte[] endCounterBytes = intToTwoBytes(endCounter);
		data[uuid.length+2] = endCounterBytes[0];
		data[uuid.length+3] = endCounterBytes[1];
		return data;
	}
	
	public boolean isWalletStartCounterValid() {
		// Equality means no debit was left half done: the counter reached the target recorded by
		// the last debit or initialization.
		return getTargetStartCounter() == get16BitCounter();
	}
	
	public float fixWalletStartCounter() throws KtelCardTransactionException, IOException {
		String cardCode = getUuidAsString();
		if (!isTypeWallet()) {
			throw new KtelCardTransactionException(cardCode, "Λάθος τύπος κάρτας.", null);
		}
		int targetStartCounter = getTargetStartCounter();
		int startCounter = get16BitCounter();
		// A counter past its target cannot be wound back, so that case is refused. A counter below
		// it is advanced by the difference in steps of at most 15, e.g. target 130 and counter 100
		// give two steps of 15. The return value is that difference in money, here 3.0, and 0 when
		// nothing was needed.
		if (targetStartCounter != startCounter) {
			if (targetStartCounter < startCounter) {
				//not recoverable
				throw new KtelCardTransactionException(cardCode, "Προβληματική κάρτα.", null);
			} else {
				int diff = targetStartCounter-startCounter;
				int added = 0;
				while(added < diff) {
					int d = diff-added;
					if (d > 15) {
						d = 15;
					}
					added = added + d;
					increment16BitCounter(d);
				}
				//card write done, try to buzz
				try {
					device.buzz(true);
				} catch (IOException e) {}
				return diff * CARD_TYPE_1_PRICE_PER_UNIT;
			}
		} else {
			//ok
			return 0f;
		}
	}
	
	//--- info methods
	public float getUse() {
		// Total money spent so far, taken as the 16-bit counter value times the unit price.
		int startCounter = get16BitCounter();
		return startCounter * CARD_TYPE_1_PRICE_PER_UNIT;
	}
	
	public float getCapacity() {
		int endCounter = getEndCounter();
		// Remaining room for credit; for example an end counter of 65000 leaves 535 units, about
		// 53.50.
		return (65535 - endCounter) * CARD_TYPE_1_PRICE_PER_UNIT;
	}
	
	public float getBalance() {
		int startCounter = get16BitCounter();
		int endCounter = getEndCounter();
		// For example end counter 125 and counter 100 give 25 units, a balance of 2.50.
		return (endCounter-startCounter) * CARD_TYPE_1_PRICE_PER_UNIT;
	}
	
	
	
	//------------------------------------------------- disposable card - common functions
	public boolean isTypeDisposable10DepDest() {
		return getCardType() == TYPE_DISPOSABLE_10_DEP_DEST;
	}
	
	public int[] getDepDestPairs() {
		int[] depDestPairs = new int[10];
		for (int i=0; i<depDestPairs.length; i++) {
			// Ten single bytes, mem[20..29], fill page 5, page 6 and the first half of page 7;
			// each is read as an int.
			depDestPairs[i] = intFromBytes(mem[i+20]);
		}
		return depDestPairs;
	}
	
	//pages 5, 6, 7
	public void writeDepDestPairsAndEndDate(int[] depDestPairs, MyDate endDate) throws IOException {
		if (depDestPairs.length != 10) {
			throw new IllegalArgumentException("Wrong depDestPairs length: "+depDestPairs.length);
		}
		// The end date is stored as a day count from DATE_BASE in page 7 bytes 2-3, the same place
		// getEndDate reads. Only the first two bytes from intToBytes are written.
		byte[] b = intToBytes(endDate.differenceInDays(DATE_BASE));
		device.writeOnePage(5, (byte)depDestPairs[0], (byte)depDestPairs[1], (byte)depDestPairs[2], (byte)depDestPairs[3]);
		device.writeOnePage(6, (byte)depDestPairs[4], (byte)depDestPairs[5], (byte)depDestPairs[6], (byte)depDestPairs[7]);
		device.writeOnePage(7, (byte)depDestPairs[8], (byte)depDestPairs[9], b[0], b[1]);
		mem[20] = (byte)depDestPairs[0];
		mem[21] = (byte)depDestPairs[1];
		mem[22] = (byte)depDestPairs[2];
		mem[23] = (byte)depDestPairs[3];
		
		mem[24] = (byte)depDestPairs[4];
		mem[25] = (byte)depDestPairs[5];
		mem[26] = (byte)depDestPairs[6];
		mem[27] = (byte)depDestPairs[7];
		
		mem[28] = (byte)depDestPairs[8];
		mem[29] = (byte)depDestPairs[9];
		
		mem[30] = b[0];
		mem[31] = b[1];
	}
	
	
	//------------------------------------------------- unlimited card - common functions
	public boolean isTypeUnlimited() {
		return getCardType() == TYPE_UNLIMITED;
	}
	
	//page 5
	public int getDeparture() {
		// For unlimited cards pages 5 and 6 each hold a full four-byte int, overlapping the wallet
		// counters and the departure/destination bytes; which reading applies depends on the card
		// type.
		return intFromBytes(mem[20], mem[21], mem[22], mem[23]);
	}
	
	//page 5
	public void writeDeparture(int departure) throws IOException {
		byte[] b = intToBytes(departure);
		device.writeOnePage(5, b[0], b[1], b[2], b[3]);
		mem[20] = b[0];
		mem[21] = b[1];
		mem[22] = b[2];
		mem[23] = b[3];
	}
	
	//page 6
	public int getDestination() {
		return intFromBytes(mem[24], mem[25], mem[26], mem[27]);
	}
	
	//page 6
	public void writeDestination(int destination) throws IOException {
		byte[] b = intToBytes(destination);
		device.writeOnePage(6, b[0], b[1], b[2], b[3]);
		mem[24] = b[0];
		mem[25] = b[1];
		mem[26] = b[2];
		mem[27] = b[3];
	}
	
	
	//page 7, bytes 0-1
	public MyDate getStartDate() {
		int d = intFromBytes(mem[28], mem[29]);
		// Start and end dates are stored as two-byte day offsets from DATE_BASE and turned back
		// into dates by MyDate.
		return new MyDate(DATE_BASE, d);
	}

	public static final MyDate DATE_BASE = new MyDate(2000, 1, 1);
	
	
	//page 7, bytes 2-3
	public MyDate getEndDate() {
		int d = intFromBytes(mem[30], mem[31]);
		return new MyDate(DATE_BASE, d);
	}
	
	//page 7
	public void writeStartDateEndDate(MyDate startDate, MyDate endDate) throws IOException {
		// Both dates share page 7, so they are written together in one page write; only the first
		// two bytes of each offset are kept.
		byte[] start = intToBytes(startDate.differenceInDays(DATE_BASE));
		byte[] end = intToBytes(endDate.differenceInDays(DATE_BASE));
		device.writeOnePage(7, start[0], start[1], end[0], end[1]);
		mem[28] = start[0];
		mem[29] = start[1];
		mem[30] = end[0];
		mem[31] = end[1];
	}
	
	//------------------------------------------------- limited 32 days - common functions
	public boolean isTypeLimited32Days() {
		return getCardType() == TYPE_LIMITED_32_DAYS;
	}

		
	//------------------------------------------------- DEBUG
	public static void main(String[] args) {
		// Debug loop: up to 1000 polls of an ACR122S reader 300 ms apart. The port comes from the
		// first argument or a default serial device. Each detected card has pages up to 43 read
		// into mem, then its memory, OTP, lock, counter and auth settings are printed.
		Acr122s device = null;
		try {
			device = new Acr122s(args.length > 0 ? args[0] : "/dev/ttyUSB0");
			device.initialize();
			for(int i=0; i<1000; i++) {
				byte[] data = device.poll();
				System.out.println("READER Poll Response: "+KtelJseUtil.byteArrayToHexString(data));
				if (data != null) {
					KtelCardCommunicator dev = new KtelCardCommunicator(device);
					try {
						byte[] newMem = device.readUpToPage43();
						// The communicator is created without data, so mem must be set from the
						// read before any getter below is used.
						dev.setMem(newMem);
						System.out.println(dev.getMemAsString());
						//OTP
						boolean[] otpBytes = dev.getOtpBytes();
						System.out.println("OTP: "+KtelJseUtil.booleanArrayToBinString(otpBytes));
	
						boolean[] lockBytes01 = dev.getLockBytes01();
						System.out.println("lock 0,1: "+KtelJseUtil.booleanArrayToBinString(lockBytes01));
	
						boolean[] lockBytes23 = dev.getLockBytes23();
						System.out.println("lock 2,3: "+KtelJseUtil.booleanArrayToBinString(lockBytes23));
	
	
						int counter = dev.get16BitCounter();
						System.out.println("16bit counter: "+counter);
						
						//config bytes
						byte auth0 = dev.getAuth0();
						System.out.println("auth0: "+KtelJseUtil.byteToHexString(auth0));
						boolean[] auth1 = dev.getAuth1();
						System.out.println("auth1: "+KtelJseUtil.booleanArrayToBinString(auth1));
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("CARD Read Response: "+e.getMessage());
					}
				}
				Thread.sleep(300);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (device != null) {
				try {
					// After a pause, bytes still waiting from the reader are drained and printed.
					// Then the card is powered off and the port closed, with failures of these
					// steps ignored.
					Thread.sleep(2000);
					byte[] bs = device.receiveAvailable();
					if (bs.length > 0) {
						System.err.println("JUNK: "+KtelJseUtil.byteArrayToHexString(bs));
					}
				} catch (Throwable e) {}
				try {
					device.iccPowerOff();
				} catch (Throwable e) {}
				device.closeQuietly();
			}
		}
	}
	
}
