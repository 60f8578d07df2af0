package gr.cyralix.ktel.common.io.rfid;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Stand-in for an ACS ACR122S reader with a MIFARE Ultralight-C card in its field, as the
 * responder of a SerialDeviceStandIn. It reads the reader's frames (STX, 10-byte header with the
 * little-endian data length, data, XOR checksum, ETX), acks each with 02 00 00 03 and answers with
 * a data block: to the PN532 pseudo-APDUs InListPassiveTarget (the card's UID, or no target),
 * InCommunicateThru READ (16 bytes from a page) and WRITE (a page; page 41 is the one-way counter,
 * which adds), and 90 00 to the LED/buzzer and power commands. The card has 48 pages. The card's
 * 3DES key is also in the reader's SAM: the card's AUTHENTICATE (1A 00, then AF) and the SAM's
 * APDUs 80 1A and 80 AF run the Ultralight-C mutual authentication (2-key 3DES in CBC mode,
 * random numbers rotated left by one byte).
 */
public class Acr122sCardStandIn implements Function<byte[], byte[]> {

	public final byte[] memory = new byte[48 * 4];
	public volatile boolean cardPresent = true;
	public volatile boolean pollFails;
	public volatile int buzzes;
	private int processed;
	private final byte[] key = "ULTRALIGHT-C-KEY".getBytes();
	private final java.security.SecureRandom random = new java.security.SecureRandom();
	private byte[] rndB, cardIv, rndA, samIv;
	public volatile boolean authenticated;

	public Acr122sCardStandIn(byte[] uid7, int counter) {
		System.arraycopy(uid7, 0, memory, 0, 3);
		memory[3] = (byte) (0x88 ^ uid7[0] ^ uid7[1] ^ uid7[2]);
		System.arraycopy(uid7, 3, memory, 4, 4);
		memory[8] = (byte) (uid7[3] ^ uid7[4] ^ uid7[5] ^ uid7[6]);
		memory[164] = (byte) counter;
		memory[165] = (byte) (counter >> 8);
		memory[168] = 0x30;
	}

	@Override
	public synchronized byte[] apply(byte[] all) {
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		while (all.length - processed >= 13) {
			int length = (all[processed + 2] & 0xFF) | (all[processed + 3] & 0xFF) << 8;
			int end = processed + 13 + length;
			if (all.length < end) break;
			byte type = all[processed + 1];
			byte sequence = all[processed + 7];
			byte[] data = Arrays.copyOfRange(all, processed + 11, processed + 11 + length);
			processed = end;
			byte[] reply = type == 0x6F ? apdu(data) : new byte[] { (byte) 0x3B, 0x00 };
			answers.writeBytes(new byte[] { 2, 0, 0, 3 });
			byte[] frame = new byte[13 + reply.length];
			frame[0] = 2;
			frame[1] = (byte) (type == 0x63 ? 0x81 : 0x80);
			frame[2] = (byte) reply.length;
			frame[7] = sequence;
			System.arraycopy(reply, 0, frame, 11, reply.length);
			byte x = 0;
			for (int i = 1; i < frame.length - 2; i++) x ^= frame[i];
			frame[frame.length - 2] = x;
			frame[frame.length - 1] = 3;
			answers.writeBytes(frame);
		}
		return answers.size() == 0 ? null : answers.toByteArray();
	}

	private byte[] apdu(byte[] a) {
		if ((a[0] & 0xFF) == 0xFF && a[2] == 0x40) {
			buzzes++;
			return ok();
		}
		if ((a[0] & 0xFF) == 0x80) return sam(a[1], Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xFF)));
		if ((a[0] & 0xFF) != 0xFF || (a[5] & 0xFF) != 0xD4) return new byte[] { 0x6A, (byte) 0x81 };
		byte command = a[6];
		if (command == 0x4A) {
			if (pollFails) return new byte[] { 0x6A, (byte) 0x81 };
			if (!cardPresent) return ok((byte) 0xD5, (byte) 0x4B, (byte) 0);
			byte[] r = new byte[] { (byte) 0xD5, 0x4B, 1, 1, 0, 0x44, 0, 7, memory[0], memory[1], memory[2], memory[4], memory[5], memory[6], memory[7] };
			return ok(r);
		}
		if (command == 0x42 && cardPresent && a[7] == 0x1A) {
			rndB = new byte[8];
			random.nextBytes(rndB);
			byte[] ek = des(true, new byte[8], rndB);
			cardIv = ek;
			return ok(concat(new byte[] { (byte) 0xD5, 0x43, 0, (byte) 0xAF }, ek));
		}
		if (command == 0x42 && cardPresent && a[7] == (byte) 0xAF) {
			byte[] ek = Arrays.copyOfRange(a, 8, 24);
			byte[] plain = des(false, cardIv, ek);
			if (!Arrays.equals(Arrays.copyOfRange(plain, 8, 16), rotate(rndB))) return ok((byte) 0xD5, (byte) 0x43, (byte) 0, (byte) 0x04);
			byte[] answer = des(true, Arrays.copyOfRange(ek, 8, 16), rotate(Arrays.copyOfRange(plain, 0, 8)));
			authenticated = true;
			return ok(concat(new byte[] { (byte) 0xD5, 0x43, 0, 0 }, answer));
		}
		if (command == 0x42 && cardPresent) {
			int page = a[8] & 0xFF;
			if (a[7] == 0x30) {
				byte[] r = new byte[3 + 16];
				r[0] = (byte) 0xD5;
				r[1] = 0x43;
				for (int i = 0; i < 16; i++) r[3 + i] = memory[(page * 4 + i) % memory.length];
				return ok(r);
			}
			if (a[7] == (byte) 0xA2) {
				if (page == 41) {
					int counter = (memory[164] & 0xFF) + ((memory[165] & 0xFF) << 8) + (a[9] & 0xFF);
					memory[164] = (byte) counter;
					memory[165] = (byte) (counter >> 8);
				} else {
					System.arraycopy(a, 9, memory, page * 4, 4);
				}
				return ok((byte) 0xD5, (byte) 0x43, (byte) 0);
			}
		}
		return ok((byte) 0xD5, (byte) (command + 1), (byte) 1);
	}

	/** The SAM's half of the authentication, with the same key as the card. */
	private byte[] sam(byte instruction, byte[] data) {
		if (instruction == 0x1A) {
			byte[] b = des(false, new byte[8], data);
			rndA = new byte[8];
			random.nextBytes(rndA);
			byte[] ek = des(true, data, concat(rndA, rotate(b)));
			samIv = Arrays.copyOfRange(ek, 8, 16);
			return concat(ek, new byte[] { (byte) 0x90, 0 });
		}
		if (instruction == (byte) 0xAF && Arrays.equals(des(false, samIv, data), rotate(rndA))) return new byte[] { (byte) 0x90, 0 };
		return new byte[] { 0x63, 0 };
	}

	private byte[] des(boolean encrypt, byte[] iv, byte[] data) {
		try {
			byte[] k = concat(key, Arrays.copyOf(key, 8));
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
			c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"),
					new javax.crypto.spec.IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] rotate(byte[] b) {
		byte[] r = new byte[b.length];
		System.arraycopy(b, 1, r, 0, b.length - 1);
		r[b.length - 1] = b[0];
		return r;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] ok(byte... r) {
		byte[] b = Arrays.copyOf(r, r.length + 2);
		b[r.length] = (byte) 0x90;
		return b;
	}
}
