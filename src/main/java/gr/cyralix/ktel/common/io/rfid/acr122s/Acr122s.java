package gr.cyralix.ktel.common.io.rfid.acr122s;

import gr.cyralix.ktel.common.io.MySerialIoStreams;
import gr.cyralix.ktel.common.io.rfid.RfidDevice;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Driver of the ACS ACR122S serial NFC reader (9600 8N1). Every command is a frame: STX, a 10-byte
 * header (message type, 4-byte little-endian data length, slot, sequence, 3 parameter bytes), the
 * data, the XOR of header and data, ETX. The reader acks a command with 02 00 00 03, then answers
 * with a response frame. Contactless commands go to the PN532 inside the pseudo-APDU
 * FF 00 00 00 Lc D4 ...; other APDUs go to the SAM.
 */
public class Acr122s extends MySerialIoStreams implements RfidDevice {

	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final byte ICC_POWER_ON = 0x62;
	private static final byte ICC_POWER_OFF = 0x63;
	private static final byte XFR_BLOCK = 0x6F;

	private static final byte ULTRALIGHT_READ = 0x30;
	private static final byte ULTRALIGHT_WRITE = (byte) 0xA2;

	private byte sequence = 0;

	public Acr122s(String serialPortName) throws IOException {
		super(serialPortName, 9600, FlowControlMode.NONE, Parity.NONE, 2000);
	}

	/** Powers on the SAM; the contactless side can be used only after it. */
	public void initialize() throws IOException {
		command(ICC_POWER_ON, new byte[0]);
	}

	public void iccPowerOff() throws IOException {
		command(ICC_POWER_OFF, new byte[0]);
	}

	/**
	 * Polls for one ISO 14443A card (InListPassiveTarget at 106 kbps). Returns the target data
	 * (number of targets first), or null when no card is in the field.
	 */
	public byte[] poll() throws IOException {
		byte[] r = pn532((byte) 0x4A, new byte[] { 0x01, 0x00 });
		return (r.length == 0 || r[0] == 0) ? null : r;
	}

	/** Returns what the reader has sent and nobody read, e.g. left-over frames. */
	public byte[] receiveAvailable() throws IOException {
		InputStream in = getInputStream();
		return KtelJseUtil.readExactly(in, in.available());
	}

	/**
	 * Ultralight-C mutual 3DES authentication with the key held in the SAM: the card's ek(RndB)
	 * goes to the SAM (APDU 80 1A), whose ek(RndA || RndB') goes to the card; the card's ek(RndA')
	 * goes back to the SAM (APDU 80 AF) to be verified.
	 */
	public void authenticateCardWithSam() throws IOException {
		byte[] r = cardCommand(new byte[] { 0x1A, 0x00 });
		if (r.length != 9 || r[0] != (byte) 0xAF) throw new IOException("Card refused authentication");
		byte[] samChallenge = sam((byte) 0x1A, Arrays.copyOfRange(r, 1, 9));
		byte[] toCard = new byte[1 + samChallenge.length];
		toCard[0] = (byte) 0xAF;
		System.arraycopy(samChallenge, 0, toCard, 1, samChallenge.length);
		r = cardCommand(toCard);
		if (r.length != 9 || r[0] != 0x00) throw new IOException("Card authentication failed");
		sam((byte) 0xAF, Arrays.copyOfRange(r, 1, 9));
	}

	/** LED and buzzer: one short beep on ack, three on a failure. */
	public void buzz(boolean ack) throws IOException {
		byte[] apdu = ack
				? new byte[] { (byte) 0xFF, 0x00, 0x40, (byte) 0xA8, 0x04, 0x01, 0x01, 0x01, 0x01 }
				: new byte[] { (byte) 0xFF, 0x00, 0x40, (byte) 0x5C, 0x04, 0x02, 0x02, 0x03, 0x01 };
		apdu(apdu);
	}

	/** Reads four pages (16 bytes) from the given page on. */
	public byte[] readPages(int page) throws IOException {
		byte[] r = cardCommand(new byte[] { ULTRALIGHT_READ, (byte) page });
		if (r.length != 16) throw new IOException("Card read of page " + page + " returned " + r.length + " bytes");
		return r;
	}

	public byte[] readFourPages(byte page) throws IOException {
		return readPages(page & 0xFF);
	}

	public byte[] readUpToPage15() throws IOException {
		return readUpTo(15);
	}

	public byte[] readUpToPage43() throws IOException {
		return readUpTo(43);
	}

	private byte[] readUpTo(int lastPage) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int page = 0; page <= lastPage; page += 4) {
			b.write(readPages(page));
		}
		return Arrays.copyOf(b.toByteArray(), (lastPage + 1) * 4);
	}

	public void writeOnePage(int page, byte a, byte b, byte c, byte d) throws IOException {
		cardCommand(new byte[] { ULTRALIGHT_WRITE, (byte) page, a, b, c, d });
	}

	/** A card command through InCommunicateThru; returns the card's answer. */
	private byte[] cardCommand(byte[] command) throws IOException {
		byte[] r = pn532((byte) 0x42, command);
		if (r.length < 1 || r[0] != 0) throw new IOException("Card command failed, PN532 status " + (r.length < 1 ? "none" : Integer.toHexString(r[0] & 0xFF)));
		return Arrays.copyOfRange(r, 1, r.length);
	}

	/** A PN532 command in the pseudo-APDU; returns what follows the PN532 answer code. */
	private byte[] pn532(byte command, byte[] parameters) throws IOException {
		byte[] apdu = new byte[7 + parameters.length];
		apdu[0] = (byte) 0xFF;
		apdu[4] = (byte) (2 + parameters.length);
		apdu[5] = (byte) 0xD4;
		apdu[6] = command;
		System.arraycopy(parameters, 0, apdu, 7, parameters.length);
		byte[] r = apdu(apdu);
		if (r.length < 2 || r[0] != (byte) 0xD5 || r[1] != command + 1) throw new IOException("Unexpected PN532 answer");
		return Arrays.copyOfRange(r, 2, r.length);
	}

	private byte[] sam(byte instruction, byte[] data) throws IOException {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80;
		apdu[1] = instruction;
		apdu[4] = (byte) data.length;
		System.arraycopy(data, 0, apdu, 5, data.length);
		return apdu(apdu);
	}

	/** Sends an APDU and returns the answer without its status word, which must be 90 00. */
	private byte[] apdu(byte[] apdu) throws IOException {
		byte[] r = command(XFR_BLOCK, apdu);
		if (r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0x00) {
			throw new IOException("APDU failed, status " + (r.length < 2 ? "none" : Integer.toHexString(((r[r.length - 2] & 0xFF) << 8) | (r[r.length - 1] & 0xFF))));
		}
		return Arrays.copyOf(r, r.length - 2);
	}

	/** Sends one frame, waits for the ack and returns the data of the response frame. */
	private synchronized byte[] command(byte type, byte[] data) throws IOException {
		byte[] frame = new byte[13 + data.length];
		frame[0] = STX;
		frame[1] = type;
		frame[2] = (byte) data.length;
		frame[3] = (byte) (data.length >> 8);
		frame[4] = (byte) (data.length >> 16);
		frame[5] = (byte) (data.length >> 24);
		frame[7] = sequence++;
		System.arraycopy(data, 0, frame, 11, data.length);
		frame[frame.length - 2] = xor(frame, 1, frame.length - 2);
		frame[frame.length - 1] = ETX;
		OutputStream out = getOutputStream();
		out.write(frame);
		out.flush();

		InputStream in = getInputStream();
		expect(in, STX);
		if (KtelJseUtil.readByte(in) != 0 || KtelJseUtil.readByte(in) != 0 || KtelJseUtil.readByte(in) != ETX) throw new IOException("No ack from reader");
		expect(in, STX);
		byte[] header = KtelJseUtil.readExactly(in, 10);
		int length = (header[1] & 0xFF) | ((header[2] & 0xFF) << 8) | ((header[3] & 0xFF) << 16) | ((header[4] & 0xFF) << 24);
		byte[] response = KtelJseUtil.readExactly(in, length);
		if (KtelJseUtil.readByte(in) != (byte) (xor(header, 0, header.length) ^ xor(response, 0, length))) throw new IOException("Checksum error in reader response");
		expect(in, ETX);
		if ((header[7] & 0x40) != 0) throw new IOException("Reader reported error " + Integer.toHexString(header[8] & 0xFF));
		return response;
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) x ^= b[i];
		return x;
	}

	private static void expect(InputStream in, byte value) throws IOException {
		byte c = KtelJseUtil.readByte(in);
		if (c != value) throw new IOException("Unexpected byte " + Integer.toHexString(c & 0xFF) + " from reader");
	}
}
