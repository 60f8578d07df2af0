package gr.cyralix.ktel.common.io.rfid;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.io.rfid.acr122s.Acr122s;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps a copy of a MIFARE Ultralight C card memory and writes to the card
 * through an {@link RfidDevice}.
 */
public class UltralightCCommunicator {

	protected RfidDevice device;

	/**
	 * Page p sits at mem[4p..4p+3], and null means no card memory is held. volatile makes a
	 * replaced array visible across threads, but not updates to its elements.
	 */
	protected volatile byte[] mem;

	public UltralightCCommunicator(RfidDevice device) {
		this.device = device;
		this.mem = null;
	}

	public UltralightCCommunicator(RfidDevice device, byte[] memToBeCloned) {
		this.device = device;
		setMem(memToBeCloned);
	}

	public RfidDevice getDevice() {
		return device;
	}

	/**
	 * An array of the same length is overwritten in place, so a reference from getMem sees the new
	 * content. Otherwise a new copy replaces it, and null clears the memory.
	 */
	public final void setMem(byte[] memToBeCloned) {
		if (memToBeCloned == null) {
			mem = null;
		} else {
			if (mem != null && mem.length == memToBeCloned.length) {
				System.arraycopy(memToBeCloned, 0, mem, 0, memToBeCloned.length);
			} else {
				byte[] clone = new byte[memToBeCloned.length];
				System.arraycopy(memToBeCloned, 0, clone, 0, memToBeCloned.length);
				mem = clone;
			}
		}
	}

	public UltralightCCommunicator getClone() {
		// The clone gets its own copy of mem but shares the device.
		return new UltralightCCommunicator(device, mem);
	}

	public boolean isEmpty() {
		return mem == null;
	}

	/**
	 * Usage code must take care to not modify the returned array, since no
	 * defensive copy takes place
	 */
	@Deprecated
	public byte[] getMem() {
		return mem;
	}

	/**
	 * One line per page with its bytes in hex
	 */
	public String getMemAsString() {
		StringBuffer b = new StringBuffer();
		// Throws NullPointerException when mem is null. Bytes left over after the last whole page
		// are not printed.
		for (int p = 0; p < mem.length / 4; p++) {
			byte[] data = Arrays.copyOfRange(mem, p * 4, p * 4 + 4);
			b.append(KtelUtil.increaseLength("Page " + p + " (bytes " + p * 4 + "-" + (p * 4 + 3) + "):", 25, ' ', true) + KtelJseUtil.byteArrayToHexString(data));
			b.append('\n');
		}
		return b.toString();
	}

	/**
	 * Little endian: b[0] is the lowest byte, so (0x34, 0x12) gives 0x1234. Four bytes with the
	 * top bit set give a negative int.
	 */
	public static int intFromBytes(byte... b) {
		if (b.length < 1 || b.length > 4) {
			throw new IllegalArgumentException("Can not convert " + b.length + " bytes to integer");
		}
		int i = 0;
		for (int j = 0; j < b.length; j++) {
			i = i | ((b[j] & 0xff) << (j * 8));
		}
		return i;
	}

	public static int intFromTwoBytes(byte lsb, byte msb) {
		return intFromBytes(lsb, msb);
	}

	/**
	 * Converts int 0xaabbccdd to bytes (dd,cc,bb,aa)
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToBytes(int i) {
		return new byte[] { (byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24) };
	}

	public static byte[] intToTwoBytes(int i) {
		byte[] b = intToBytes(i);
		return new byte[] { b[0], b[1] };
	}

	/**
	 * LSB first: bit i of byte j lands at index j*8+i. So 0x05 gives true, false, true, then five
	 * false.
	 */
	public static boolean[] bitsFromBytes(byte... b) {
		boolean[] bits = new boolean[b.length * 8];
		for (int j = 0; j < b.length; j++) {
			for (int i = 0; i < 8; i++) {
				bits[j * 8 + i] = ((b[j] >> i) & 0x1) == 0x1;
			}
		}
		return bits;
	}

	public static byte[] bitsToBytes(boolean[] bits) {

		if (bits.length % 8 != 0) {
			throw new IllegalArgumentException("Can not convert " + bits.length + " bits to bytes");
		}

		int count = bits.length / 8;
		byte[] b = new byte[count];

		for (int j = 0; j < count; j++) {
			for (int i = 0; i < 8; i++) {
				// Inverse of bitsFromBytes: bits[j*8+i] sets bit i of byte j.
				b[j] = (byte) (b[j] | ((byte) ((bits[j * 8 + i] ? 1 : 0) << i)));
			}
		}
		return b;
	}

	/**
	 * The 7 UID bytes: mem[0..2] and mem[4..7]
	 */
	public byte[] getUuid() {
		// mem[3] is not part of the UID and is skipped.
		return new byte[] { mem[0], mem[1], mem[2], mem[4], mem[5], mem[6], mem[7] };
	}

	public long getUuidAsLong() {

		byte[] a = getUuid();

		// a[0] is the most significant byte, and the top byte of the long is always 0.
		return (a[6] & 0xFF) | ((a[5] & 0XFFL) << 8) | ((a[4] & 0XFFL) << 16) | ((a[3] & 0XFFL) << 24) | ((a[2] & 0XFFL) << 32) | ((a[1] & 0XFFL) << 40)
				| ((a[0] & 0XFFL) << 48);
	}

	public String getUuidAsString() {

		byte[] a = getUuid();

		// The hex string lists a[6] first, the reverse of the byte order used by getUuidAsLong.
		return toTwoCharHex(a[6]) + toTwoCharHex(a[5]) + toTwoCharHex(a[4]) + toTwoCharHex(a[3]) + toTwoCharHex(a[2]) + toTwoCharHex(a[1])
				+ toTwoCharHex(a[0]);

	}

	public static String toTwoCharHex(byte b) {
		String h = Integer.toHexString(b & 0xFF).toUpperCase();
		if (h.length() == 1) {
			h = '0' + h;
		}
		return h;
	}

	// Lock bytes

	/**
	 * mem[10] is the LSB<br>
	 * mem[11] is the MSB<br>
	 * <br>
	 * To simply get specific bits look at {@link #bitsFromBytes(byte...)}
	 */
	public boolean[] getLockBytes01() {
		return bitsFromBytes(mem[10], mem[11]);
	}

	/**
	 * mem[160] is the LSB<br>
	 * mem[161] is the MSB<br>
	 * <br>
	 * To simply get specific bits look at {@link #bitsFromBytes(byte...)}
	 */
	public boolean[] getLockBytes23() {
		return bitsFromBytes(mem[160], mem[161]);
	}

	/**
	 * mem[10] and mem[11] are lock bytes 0-1.<br>
	 * mem[160] and mem[161] are lock bytes 2-3.<br>
	 * <br>
	 * To simply get specific bits look at {@link #bitsFromBytes(byte...)}
	 */
	public boolean[] getLockBytes() {
		return bitsFromBytes(mem[10], mem[11], mem[160], mem[161]);
	}

	/**
	 * Writes lock bytes in [true] set only mode.<br>
	 * Simply if for bit [i] mem[i] is already true, and lockBits01[i] is not,
	 * then throw an {@link IllegalArgumentException}, otherwise continue to write.
	 * 
	 * @param lockBits01
	 * @throws IOException
	 */
	public void writeLockBytes01(boolean[] lockBits01) throws IOException {

		if (lockBits01.length != 16) {
			throw new IOException("Wrong bits array size: " + lockBits01.length);
		}

		boolean[] before = getLockBytes01();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !lockBits01[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(lockBits01);
		// Lock bytes 0-1 are bytes 2 and 3 of page 2, which are mem[10] and mem[11]. Bytes 0 and 1
		// are sent as 0.
		device.writeOnePage(2, (byte) 0, (byte) 0, b[0], b[1]);

		// Mirror
		mem[10] = b[0];
		mem[11] = b[1];
	}

	/**
	 * Writes lock bytes in [true] set only mode.<br>
	 * Simply if for bit [i] mem[i] is already true, and lockBits23[i] is not,
	 * then throw an {@link IllegalArgumentException}, otherwise continue to write.
	 * 
	 * @param lockBits23
	 * @throws IOException
	 */
	public void writeLockBytes23(boolean[] lockBits23) throws IOException {

		if (lockBits23.length != 16) {
			throw new IOException("Wrong bits array size: " + lockBits23.length);
		}

		boolean[] before = getLockBytes23();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !lockBits23[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(lockBits23);
		// Lock bytes 2-3 are bytes 0 and 1 of page 40, which are mem[160] and mem[161].
		device.writeOnePage(40, b[0], b[1], (byte) 0, (byte) 0);

		// Mirror
		mem[160] = b[0];
		mem[161] = b[1];
	}

	/**
	 * Writes lock bytes in [true] set only mode.<br>
	 * Simply if for bit [i] mem[i] is already true, and lockBits[i] is not,
	 * then throw an {@link IllegalArgumentException}, otherwise continue to write.
	 * 
	 * @param lockBits
	 * @throws IOException
	 */
	public void writeLockBytes(boolean[] lockBits) throws IOException {

		if (lockBits.length != 32) {
			throw new IOException("Wrong bits array size: " + lockBits.length);
		}

		boolean[] before = getLockBytes();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !lockBits[i]) {
				throw new IllegalArgumentException("Lock bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}

		// Write
		byte[] b = bitsToBytes(lockBits);
		// If the page 40 write throws after page 2 succeeded, the card has changed but mem is not
		// updated.
		device.writeOnePage(2, (byte) 0, (byte) 0, b[0], b[1]);
		device.writeOnePage(40, b[2], b[3], (byte) 0, (byte) 0);

		// Mirror
		mem[10] = b[0];
		mem[11] = b[1];
		mem[160] = b[2];
		mem[161] = b[3];
	}

	// OTP bytes

	/**
	 * mem[12] ... mem[15]
	 */
	public boolean[] getOtpBytes() {
		return bitsFromBytes(mem[12], mem[13], mem[14], mem[15]);
	}

	/**
	 * Writes otp bytes in [true] set only mode.<br>
	 * Simply if for bit [i] mem[i] is already true, and otp[i] is not,
	 * then throw an {@link IllegalArgumentException}, otherwise continue to write.
	 * 
	 * @param otpBits
	 * @throws IOException
	 */
	public void writeOtpBytes(boolean[] otpBits) throws IOException {
		if (otpBits.length != 32) {
			throw new IOException("Wrong bits array size: " + otpBits.length);
		}
		boolean[] before = getOtpBytes();
		for (int i = 0; i < before.length; i++) {
			if (before[i] && !otpBits[i]) {
				throw new IllegalArgumentException("OTP bits can only be set from 0 to 1. bit[" + i + "] can not be set back to 0.");
			}
		}
		// Write
		byte[] b = bitsToBytes(otpBits);
		device.writeOnePage(3, b[0], b[1], b[2], b[3]);
		// Mirror
		mem[12] = b[0];
		mem[13] = b[1];
		mem[14] = b[2];
		mem[15] = b[3];
	}

	/**
	 * mem[164] (LSB) and mem[165] (MSB)
	 * 
	 * @return
	 */
	public int get16BitCounter() {
		return intFromTwoBytes(mem[164], mem[165]);
	}

	/**
	 * 16BitCounter
	 * increment running from 0x0000 to 0xffff
	 * 
	 * @param d
	 * @throws IOException
	 */
	public void increment16BitCounter(int d) throws IOException {
		if (d < 1 || d > 15) {
			throw new IllegalArgumentException("16Bit counter can be incremented only by 1 to 15");
		}

		int before = get16BitCounter();
		int after = before + d;

		if (after > 0xffff) {
			throw new IOException("16BitCounter is " + before + " and can not be incremented by " + d + " (max: " + 0xffff + ")");
		}

		// Write
		device.writeOnePage(41, (byte) d, (byte) 0, (byte) 0, (byte) 0);

		// Mirror
		byte[] b = intToTwoBytes(after);
		mem[164] = b[0];
		mem[165] = b[1];
	}

	// AUTH0 - AUTH1

	/**
	 * mem[168]
	 * 
	 * @return
	 */
	public byte getAuth0() {
		return mem[168];
	}

	/**
	 * Write AUTH0 (byte 0 on page 0x2A)
	 * Defines page address from which authentication is required
	 * 
	 * @param auth0
	 * @throws IOException
	 */
	public void writeAuth0(byte auth0) throws IOException {
		device.writeOnePage(42, auth0, (byte) 0, (byte) 0, (byte) 0);
		// Page 42 byte 0 is mem[168]. mem may be null when no card memory has been loaded, in
		// which case the mirror is skipped.
		if (mem != null) {
			mem[168] = auth0;
		}
	}

	/**
	 * Set AUTH0 to 0x30
	 * 
	 * @throws IOException
	 */
	public void removeAuthentication() throws IOException {

		if (!(device instanceof Acr122s)) {
			throw new UnsupportedOperationException("Authendication can only performed with Acr122s device.");
		}

		((Acr122s) device).authenticateCardWithSam();

		// The SAM authentication above runs before this write. 0x30 is page 48, past the last page
		// of an Ultralight C, so no page then requires authentication.
		writeAuth0((byte) 0x30);
	}

	/**
	 * mem[172]
	 * 
	 * @return
	 */
	public boolean[] getAuth1() {
		return bitsFromBytes(mem[172]);
	}

	// Equals stuff

	@Override
	public int hashCode() {
		int i = 0;
		if (mem != null) {
			byte[] a = getUuid();
			// Sum of the UID bytes. Equal mem implies an equal UID, so the hash agrees with
			// equals, and a null mem hashes to 0.
			i = a[0] + a[1] + a[2] + a[3] + a[4] + a[5] + a[6];
		}
		return i;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof UltralightCCommunicator)) {
			return false;
		}
		UltralightCCommunicator other = (UltralightCCommunicator) obj;
		if (mem == null) {
			return other.mem == null;
		} else {
			if (other.mem == null) {
				return false;
			} else {
				// Compares the whole memory, not only the UID, so two reads of one card differ
				// once any byte changes.
				return Arrays.equals(mem, other.mem);
			}
		}
	}
}
