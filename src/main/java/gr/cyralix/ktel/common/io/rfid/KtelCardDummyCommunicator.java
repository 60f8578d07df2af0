package gr.cyralix.ktel.common.io.rfid;

import java.io.IOException;

/**
 * Dummy card that keeps its lock bytes, OTP bytes and 16 bit counter in pages
 * 12-15 and writes them with plain page writes.
 */
@Deprecated
public class KtelCardDummyCommunicator extends KtelCardCommunicator {

	/**
	 * Page p sits at mem[4p..4p+3]. So page 12 holds mem[48..51], page 13 holds mem[52..55], page
	 * 14 holds mem[56..59] and page 15 holds mem[60..63].
	 */
	@Deprecated
	public KtelCardDummyCommunicator(RfidDevice device) {
		super(device);
	}

	@Deprecated
	public KtelCardDummyCommunicator(RfidDevice device, byte[] memToBeCloned) {
		super(device, memToBeCloned);
	}

	// Lock bytes

	@Deprecated
	public void resetDummyLockBytes() throws IOException {
		// Whole pages are written, so the other bytes of pages 12 and 14 are also zeroed on the
		// card.
		device.writeOnePage(12, (byte) 0, (byte) 0, (byte) 0, (byte) 0); // Page 12
		device.writeOnePage(14, (byte) 0, (byte) 0, (byte) 0, (byte) 0); // Page 14
		mem[50] = (byte) 0;
		mem[51] = (byte) 0;
		mem[56] = (byte) 0;
		mem[57] = (byte) 0;
	}

	@Deprecated
	public boolean[] getDummyLockBytes01() {
		return bitsFromBytes(mem[50], mem[51]);
	}

	@Deprecated
	public boolean[] getDummyLockBytes23() {
		return bitsFromBytes(mem[56], mem[57]);
	}

	@Deprecated
	public boolean[] getDummyLockBytes() {
		return bitsFromBytes(mem[50], mem[51], mem[56], mem[57]);
	}

	/**
	 * Writes lock bytes in [true] set only mode. Ie: if bit [i] is already
	 * true and the new bit [i] is not, then throw an
	 * {@link IllegalArgumentException}, otherwise write the new bits.
	 */
	@Deprecated
	public void writeDummyLockBytes01(boolean[] dummyLockBits01) throws IOException {

		// A wrong length is reported as IOException. Only a bit cleared from 1 to 0 gives
		// IllegalArgumentException.
		if (dummyLockBits01.length != 16) {
			throw new IOException("Wrong bits array size: " + dummyLockBits01.length);
		}

		boolean[] before = getDummyLockBytes01();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !dummyLockBits01[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(dummyLockBits01);
		// Lock bytes 0-1 go into bytes 2 and 3 of page 12, which are mem[50] and mem[51].
		device.writeOnePage(12, (byte) 0, (byte) 0, b[0], b[1]);

		// Mirror
		mem[50] = b[0];
		mem[51] = b[1];
	}

	/**
	 * Writes lock bytes in [true] set only mode. Ie: if bit [i] is already
	 * true and the new bit [i] is not, then throw an
	 * {@link IllegalArgumentException}, otherwise write the new bits.
	 */
	@Deprecated
	public void writeDummyLockBytes23(boolean[] dummyLockBits23) throws IOException {

		if (dummyLockBits23.length != 16) {
			throw new IOException("Wrong bits array size: " + dummyLockBits23.length);
		}

		boolean[] before = getDummyLockBytes23();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !dummyLockBits23[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(dummyLockBits23);
		// Lock bytes 2-3 go into bytes 0 and 1 of page 14, which are mem[56] and mem[57].
		device.writeOnePage(14, b[0], b[1], (byte) 0, (byte) 0);

		// Mirror
		mem[56] = b[0];
		mem[57] = b[1];
	}

	/**
	 * Writes lock bytes in [true] set only mode. Ie: if bit [i] is already
	 * true and the new bit [i] is not, then throw an
	 * {@link IllegalArgumentException}, otherwise write the new bits.
	 */
	@Deprecated
	public void writeDummyLockBytes(boolean[] dummyLockBits) throws IOException {

		if (dummyLockBits.length != 32) {
			throw new IOException("Wrong bits array size: " + dummyLockBits.length);
		}

		boolean[] before = getDummyLockBytes();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !dummyLockBits[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(dummyLockBits);
		// mem is updated only after both writes. If the page 14 write throws, page 12 has already
		// changed on the card while mem still holds the old bytes.
		device.writeOnePage(12, (byte) 0, (byte) 0, b[0], b[1]);
		device.writeOnePage(14, b[2], b[3], (byte) 0, (byte) 0);

		// Mirror
		mem[50] = b[0];
		mem[51] = b[1];
		mem[56] = b[2];
		mem[57] = b[3];
	}

	/**
	 * Just delete all
	 */
	@Deprecated
	public void resetDummyOtpBytes() throws IOException {

		// Write
		device.writeOnePage(13, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

		// Mirror
		mem[52] = 0;
		mem[53] = 0;
		mem[54] = 0;
		mem[55] = 0;
	}

	@Deprecated
	public boolean[] getDummyOtpBytes() {
		return bitsFromBytes(mem[52], mem[53], mem[54], mem[55]);
	}

	/**
	 * Writes otp bytes in [true] set only mode. Ie: if bit [i] is already
	 * true and the new bit [i] is not, then throw an
	 * {@link IllegalArgumentException}, otherwise write the new bits.
	 */
	@Deprecated
	public void writeDummyOtpBytes(boolean[] dummyOtpBits) throws IOException {

		if (dummyOtpBits.length != 32) {
			throw new IOException("Wrong bits array size: " + dummyOtpBits.length);
		}

		boolean[] before = getDummyOtpBytes();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !dummyOtpBits[i]) {
				throw new IllegalArgumentException("OTP bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(dummyOtpBits);
		device.writeOnePage(13, b[0], b[1], b[2], b[3]);

		// Mirror
		mem[52] = b[0];
		mem[53] = b[1];
		mem[54] = b[2];
		mem[55] = b[3];
	}

	@Deprecated
	public void resetDummy16BitCounter() throws IOException {

		// Write
		device.writeOnePage(15, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

		// Mirror
		mem[60] = 0;
		mem[61] = 0;
	}

	@Deprecated
	public int getDummy16BitCounter() {
		return intFromTwoBytes(mem[60], mem[61]);
	}

	@Deprecated
	public void incrementDummy16BitCounter(int d) throws IOException {

		// Unlike the base counter, this writes the new absolute value, though d is still limited
		// to 1-15. Example: a counter of 100 and d of 5 write the bytes 0x69, 0x00.
		if (d < 1 || d > 15) {
			throw new IllegalArgumentException("16Bit counter can be incremented only by 1 to 15");
		}

		int before = getDummy16BitCounter();
		int after = before + d;
		if (after > 0xffff) {
			throw new IOException("16BitCounter is " + before + " and can not be incremented by " + d + " (max: " + 0xffff + ")");
		}

		// Write
		byte[] b = intToTwoBytes(after);
		device.writeOnePage(15, b[0], b[1], (byte) 0, (byte) 0);

		// Mirror
		mem[60] = b[0];
		mem[61] = b[1];
	}

	/**
	 * Χρήση κάρτας<br>
	 * Use
	 */
	@Override
	@Deprecated
	public float getUse() {
		int startCounter = getDummy16BitCounter();
		// One counter unit is 0.1, so a counter of 250 gives a use of 25.0.
		return startCounter * 0.1F;
	}

	/**
	 * Διαθέσιμο όριο<br>
	 * Capacity
	 */
	@Override
	@Deprecated
	public float getCapacity() {
		int endCounter = getEndCounter();
		return (0xffff - endCounter) * 0.1F;
	}

	/**
	 * Διαθέσιμο υπόλοιπο<br>
	 * Balance
	 */
	@Override
	@Deprecated
	public float getBalance() {
		int startCounter = getDummy16BitCounter();
		int endCounter = getEndCounter();

		// Example: an end counter of 500 and a start counter of 120 give a balance of 38.0.
		return (endCounter - startCounter) * 0.1F;
	}

	/**
	 * This method does not pay much attention to preserve consistency if
	 * exception occurs halfway.
	 */
	@Override
	@Deprecated
	public KtelCardTransaction debit(float money) throws IOException, KtelCardTransactionException {

		String cardCode = getUuidAsString();

		if (!isTypeWallet()) {
			throw new KtelCardTransactionException(cardCode, "Λάθος τύπος κάρτας.", null);
		}

		if (money <= 0) {
			throw new KtelCardTransactionException(cardCode, "Λάθος παράμετροι χρέωσης.", null);
		}

		// Money is turned into rounded counter units of 0.1, so 1.5 gives 15.
		int total = Math.round(money / 0.1F);

		int startCounter = getDummy16BitCounter();
		int endCounter = getEndCounter();

		// Equality is allowed, so a debit may bring the balance to exactly zero.
		if (!(startCounter + total <= endCounter)) {
			throw new KtelCardTransactionException(cardCode, "Δεν υπάρχει διαθέσιμο υπόλοιπο.", null);
		}

		// This is read before any write, because the increments below update mem and so change
		// getBalance.
		float previousBalance = getBalance();

		// NON REENTRANT SECTION

		// Write transaction id BEFORE writing start counter
		int transactionId = getLastTransactionNumber();
		transactionId++;
		writeCardInfo(getCardType(), getRandomSeed(), transactionId);

		writeTargetStartCounter(startCounter + total, (byte) 0, (byte) 0);

		// Proceed with incremental writes, at most 15 per step
		int added = 0;
		while (added < total) {

			// Steps are capped at 15 because incrementDummy16BitCounter rejects a larger d. A
			// total of 40 takes steps of 15, 15 and 10.
			int d = total - added;
			if (d > 0xf) {
				d = 0xf;
			}
			added += d;
			incrementDummy16BitCounter(d);
		}
		try {
			// A buzzer failure is ignored, so a completed debit is still returned as successful.
			device.buzz(true);
		} catch (IOException e) {
		}

		// The new balance is read back after the writes, so it follows the rounded unit count.
		KtelCardTransaction transaction = new KtelCardTransaction(true, cardCode, transactionId, previousBalance, getBalance(), null, "",
				"");

		return transaction;

	}

	/**
	 * This method does not pay much attention to preserve consistency if
	 * exception occurs halfway.
	 */
	@Override
	@Deprecated
	public KtelCardTransaction credit(float money) throws IOException, KtelCardTransactionException {

		String cardCode = getUuidAsString();

		if (!isTypeWallet()) {
			throw new KtelCardTransactionException(cardCode, "Λάθος τύπος κάρτας.", null);
		}

		if (money <= 0) {
			throw new KtelCardTransactionException(cardCode, "Λάθος παράμετροι πίστωσης.", null);
		}

		int endCounter = getEndCounter();

		// Example: an end counter of 1000 and money of 2.5 give 1025.
		endCounter += Math.round(money / 0.1F);

		// 0xffff itself is accepted.
		if (endCounter > 0xffff) {
			throw new KtelCardTransactionException(cardCode, "Δεν υπάρχει διαθέσιμη χωρητικότητα.", null);
		}

		float previousBalance = getBalance();

		// NON REENTRANT SECTION

		int randomSeed = 0;

		// Write transaction id BEFORE writing end counter
		int transactionId = getLastTransactionNumber();
		transactionId++;
		// Credit writes a random seed of 0, whereas debit keeps the value from getRandomSeed().
		writeCardInfo(getCardType(), randomSeed, transactionId);

		// Last code to write
		writeEndCounter(endCounter, (byte) 0, (byte) 0);

		try {
			device.buzz(true);
		} catch (IOException e) {
		}

		KtelCardTransaction transaction = new KtelCardTransaction(false, cardCode, transactionId, previousBalance, getBalance(), null, "",
				"");

		return transaction;
	}

}
