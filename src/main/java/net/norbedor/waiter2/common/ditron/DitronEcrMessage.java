/*
 * Builds one framed message for the device link and computes its checksum. A frame is DLE, STX, an
 * optional DLE escaping a count equal to DLE, the count, three zero bytes, the code, the data
 * bytes, DLE, ETX and a one-byte XOR checksum. getDescriptions returns a parallel array of labels
 * for the same positions. DitronEcr uses the constants to build data bytes and to recognise ACK,
 * NAK and the DLE ETX end mark.
 */
package net.norbedor.waiter2.common.ditron;

public class DitronEcrMessage
{

	/**
	 * Several constants share a value (NUM2 equals STX, NUM3 equals ETX, NUM6 equals ACK, TSX
	 * equals SKIP, TSMOV equals RSTA), so a byte's number alone does not tell which one was meant.
	 */
	public static final byte TSFREE = (byte) 0xFF;
	public static final byte TSNULL = (byte) 0xFE;

	// leading sequence
	public static final byte DLE = (byte) 0x10;	// DataLink Escape
	public static final byte STX = (byte) 0x02;	// Start of Text
	public static final byte ETX = (byte) 0x03;	// End of Text
	public static final byte ENQ = (byte) 0x05;	// Enquiry
	public static final byte ACK = (byte) 0x06;	// Acknowledge
	public static final byte ERR = (byte) 0x07;
	public static final byte NAK = (byte) 0x15;	// Negative Acknowledge
	public static final byte CODE_STATUS = (byte) 0x53;
	public static final byte CODE_KEY_EMULATION = (byte) 0x41;

	public static final byte CLEAR = (byte) 0x00;
	public static final byte NUM2 = (byte) 0x02;

	public static final byte TSFINE = (byte) 0x92;
	public static final byte TSMACR40 = (byte) 0xEF;

	public static final byte STEN3 = (byte) 0x7F;
	public static final byte STEN2 = (byte) 0x7E;
	public static final byte STEN1 = (byte) 0x7D;
	public static final byte STEN20 = (byte) 0x90;
	/**
	 * sendProduct reaches department n as DPT1 + n - 1, and DPT2 to DPT4 and DPT50 (0x4B + 49 =
	 * 0x7C) all fit that formula.
	 */
	public static final byte DPT1 = (byte) 0x4B;
	public static final byte DPT2 = (byte) 0x4C;
	public static final byte DPT3 = (byte) 0x4D;
	public static final byte DPT4 = (byte) 0x4E;
	public static final byte DPT50 = (byte) 0x7C;

	/**
	 * NUM0 is 0x0A, not 0x00; addDouble maps the digit 0 to it.
	 */
	public static final byte NUM0 = (byte) 0x0A;
	public static final byte NUM00 = (byte) 0x0B;
	public static final byte NUM000 = (byte) 0x0C;
	public static final byte NUM1 = (byte) 0x01;
	public static final byte NUM3 = (byte) 0x03;
	public static final byte NUM4 = (byte) 0x04;
	public static final byte NUM5 = (byte) 0x05;
	public static final byte NUM6 = (byte) 0x06;
	public static final byte NUM7 = (byte) 0x07;
	public static final byte NUM8 = (byte) 0x08;
	public static final byte NUM9 = (byte) 0x09;

	public static final byte TSCOD = (byte) 0x26;
	public static final byte TSKEY = (byte) 0x0E;
	public static final byte TSKEYR = (byte) 0x0F;
	/**
	 * Same value as DLE, so addByte in DitronEcr doubles it when it appears in data.
	 */
	public static final byte TSKEYX = (byte) 0x10;
	public static final byte TSKEYZ = (byte) 0x11;
	public static final byte TSKEYP = (byte) 0x12;
	public static final byte TSSELPRE = (byte) 0x40;

	public static final byte TSALFA = (byte) 0x13;
	public static final byte TSBUON = (byte) 0x34;
	public static final byte TSCA = (byte) 0x31;
	public static final byte TSCARTA = (byte) 0x36;
	public static final byte TSCHIP = (byte) 0x3E;
	public static final byte TSCLI = (byte) 0x29;
	public static final byte TSCODFIS = (byte) 0x3D;
	public static final byte TSCONF = (byte) 0x91;
	public static final byte TSCR = (byte) 0x32;
	public static final byte TSDESC = (byte) 0x2A;
	public static final byte TSDPT = (byte) 0x18;
	public static final byte TSEART = (byte) 0x39;
	public static final byte TSFATS = (byte) 0x2D;
	public static final byte TSFATT = (byte) 0x2C;
	public static final byte TSFUNZ = (byte) 0x23;
	public static final byte TSFUNZEXT = (byte) 0xF2;
	public static final byte TSHOST = (byte) 0x38;
	public static final byte TSMCHIP = (byte) 0x94;
	public static final byte TSMENO = (byte) 0x21;
	public static final byte TSMOV = (byte) 0x1E;
	public static final byte TSOPER = (byte) 0x27;
	public static final byte TSPERA = (byte) 0x1F;
	public static final byte TSPERB = (byte) 0x20;
	public static final byte TSRECL = (byte) 0x46;
	public static final byte TSRICF = (byte) 0x2B;
	public static final byte TSRTM = (byte) 0x1C;
	public static final byte TSRTP = (byte) 0x2F;
	public static final byte TSSCELTA = (byte) 0x93;
	public static final byte TSSHIF = (byte) 0x37;
	public static final byte TSSM = (byte) 0x2E;
	public static final byte TSASS = (byte) 0x33;
	public static final byte TSSTEN = (byte) 0x3F;
	public static final byte TSSTORN = (byte) 0x3B;
	public static final byte TSSUBPARZ = (byte) 0x3C;
	public static final byte TSTIME = (byte) 0x28;
	public static final byte TSTVOID = (byte) 0x3A;
	public static final byte TSVALU = (byte) 0x35;
	public static final byte TSVIRG = (byte) 0x0D;
	public static final byte TSVOID = (byte) 0x1D;
	public static final byte TSX = (byte) 0x1B;

	public static final byte TSMACR1 = (byte) 0xC8;
	public static final byte TSMACR2 = (byte) 0xC9;

	public static final byte TSAVCAG = (byte) 0xF1;
	public static final byte TSAVCAS = (byte) 0xF0;

	public static final byte SKIP = (byte) 0x1B;

	public static final byte TSAPCA = (byte) 0x25;

	public static final byte TSSTDS = (byte) 0x45;
	public static final byte TSST = (byte) 0x24;

	public static final byte TSAMM = (byte) 0x1A;

	public static final byte RSTA = (byte) 0x1E;
	public static final byte TSART = (byte) 0x19;

	private byte count;
	/**
	 * DitronEcr always passes 65 here.
	 */
	private byte code;
	private byte[] data;
	private String[] dataDescription;

	public DitronEcrMessage(byte count, byte code, byte[] data, String[] dataDescription)
	{
		this.count = count;
		this.code = code;
		// Null data becomes an empty array, and a missing or mismatched description array is
		// replaced by one of nulls of the same length, so getDescriptions can index both arrays
		// with the same i.
		if (data == null)
		{
			this.data = new byte[0];	// empty byte array
		}
		else
		{
			this.data = data;
		}
		if (dataDescription == null || dataDescription.length != this.data.length)
		{
			this.dataDescription = new String[this.data.length]; // empty description array
		}
		else
		{
			this.dataDescription = dataDescription;
		}
	}

	public byte getCheckSum()
	{
		// XOR of count, code, every data byte and ETX; the three zero bytes would not change an
		// XOR, and the DLE, STX and escape bytes are left out, e.g. count 0x01, code 0x41 and no
		// data give 0x01^0x41^0x03 = 0x43.
		byte checkSum = count;
		checkSum = (byte) (checkSum ^ code);
		for (byte d : data)
		{
			checkSum = (byte) (checkSum ^ d);
		}
		checkSum = (byte) (checkSum ^ ETX);
		return checkSum;
	}

	public byte[] getBytes()
	{
		// a count equal to DLE is escaped with a leading DLE
		int add = (count == DLE ? 1 : 0);
		// Ten fixed bytes surround the data, plus one for the escape, e.g. nine data bytes with
		// count 0x2B give 19 bytes.
		byte[] bytes = new byte[10 + add + data.length];
		bytes[0] = DLE;
		bytes[1] = STX;
		if (add == 1)
		{
			bytes[2] = DLE;
		}
		// From here every index is shifted by add, so the count and all later bytes move one place
		// when the escape is present.
		bytes[0+add+2] = count;
		bytes[0+add+3] = 0;
		bytes[0+add+4] = 0;
		bytes[0+add+5] = 0;
		bytes[0+add+6] = code;
		for (int i = 0; i < data.length; i++)
		{
			bytes[0+add+7+i] = data[i];
		}
		bytes[0+add+7+data.length] = DLE;
		bytes[0+add+8+data.length] = ETX;
		bytes[0+add+9+data.length] = getCheckSum();
		return bytes;
	}

	public String[] getDescriptions()
	{
		int add = (count == DLE ? 1 : 0);
		// Same length and positions as getBytes, so label i describes byte i.
		String[] descriptions = new String[10 + add + dataDescription.length];
		descriptions[0] = "DLE";
		descriptions[1] = "STX";
		if (add == 1)
		{
			descriptions[2] = "Prefix for folowing 10h";
		}
		descriptions[0+add+2] = "NUM:" + count;
		descriptions[0+add+3] = "ID:" + 0;
		descriptions[0+add+4] = "UF:" + 0;
		descriptions[0+add+5] = "UF:" + 0;
		descriptions[0+add+6] = "CODE:" + code;
		for (int i = 0; i < dataDescription.length; i++)
		{
			descriptions[0+add+7+i] = dataDescription[i];
		}
		descriptions[0+add+7+data.length] = "DLE";
		descriptions[0+add+8+data.length] = "ETX";
		// Masking shows the checksum as an unsigned value from 0 to 255.
		descriptions[0+add+9+data.length] = "CRC:" + (int)(getCheckSum() & 0xff);
		return descriptions;
	}

	public static void main(String[] args)
	{
		// Prints the frame built from a sample count, code and nine data bytes as space-separated
		// hex, then its checksum on its own line.
		DitronEcrMessage p = new DitronEcrMessage(
			(byte) 0x2b, (byte) 0x41,
			new byte[]{(byte) 42, (byte) 19, (byte) 5, (byte) 110, (byte) 105, (byte) 107, (byte) 111, (byte) 115, (byte) 0x91},
			null
		);
		for (byte b : p.getBytes())
		{
			System.out.print(Integer.toHexString(b & 0xff) + " ");
		}
		System.out.println();
		System.out.println(Integer.toHexString(p.getCheckSum() & 0xff));
	}

}
