/*
 * Drives a device reached over TCP by sending it key codes for receipt lines. Each public send
 * method fills a byte buffer with codes, and sendMessage wraps the buffer in a DitronEcrMessage
 * frame, writes it, waits for an ACK, and then consumes and acknowledges the device's reply.
 * connect must run before any send, because it opens the streams, allocates the buffer and resets
 * the message counter; close tears everything down. The buffer, its pointer and the counter are
 * shared by addByte, addDouble and sendMessage, so calls on one instance must not interleave
 * partly built messages.
 */
package net.norbedor.waiter2.common.ditron;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

import net.norbedor.waiter2.common.Waiter2Util;

public class DitronEcr
{

	private static final boolean DEBUGGING = false;

	private String host = "192.168.1.100";
	private int port = 1470;

	/**
	 * Outgoing codes accumulate here until sendMessage copies them out and resets the pointer;
	 * bufferPointer is the next free index.
	 */
	private volatile byte[] buffer;
	private volatile int bufferPointer;
	private volatile String[] descriptionBuffer;
	/**
	 * Frame number placed in every message; it advances only after an ACK, so a resent frame keeps
	 * its number. As a byte it wraps from 127 to -128.
	 */
	private volatile byte messageCount = 0x00;

	protected InputStream in;
	private OutputStream out;
	private Socket socket;

	public DitronEcr()
	{
		host = "192.168.1.100";
		port = 1470;
	}

	public DitronEcr(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public void connect() throws UnknownHostException, IOException
	{
		socket = new Socket();
		// Both the connect and every later read give up after 5000 ms; a silent device makes
		// in.read throw SocketTimeoutException instead of blocking.
		socket.connect(new InetSocketAddress(host, port), 5000);
		socket.setSoTimeout(5000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		// Each connection starts numbering frames from zero with an empty buffer.
		messageCount = 0x00;
		buffer = new byte[131072];
		descriptionBuffer = null;
		bufferPointer = 0;
	}

	/**
	 * Each step has its own try, so one failure, or a connect that never ran, does not stop the
	 * rest; there is a 50 ms pause between flushing and closing.
	 */
	public void close()
	{
		try
		{
			out.flush();
		}
		catch (Throwable t)
		{

		}

		try
		{
			Thread.sleep(50L);
		}
		catch (Throwable t)
		{

		}

		try
		{
			in.close();
		}
		catch (Throwable t)
		{

		}

		try
		{
			out.close();
		}
		catch (Throwable t)
		{

		}

		try
		{
			socket.close();
		}
		catch (Throwable t)
		{

		}
	}

	public void sendCancelReceipt() throws IOException
	{
	}

	/**
	 * Sends up to three messages: the description when the name is non-empty, the quantity when it
	 * is not 1.0, and always the discounted unit price followed by a department key.
	 */
	public void sendProduct(double quantity, String productName, double pricePerItemBeforeDiscount, double pricePerItemAfterTotalDiscount, double totalDiscount, int departmentId) throws IOException
	{
		if (productName.length() > 0)
		{
			addByte(DitronEcrMessage.TSDESC, "description");
			addByte(DitronEcrMessage.TSALFA, "alpha message");
			// Names are cut to 15 characters and the length byte counts what is sent, e.g. test
			// product 10 has exactly 15 and goes whole, while a 20-character name sends 15.
			int productNameLength = Math.min(productName.length(), 15);
			addByte((byte) productNameLength, "length:" + productNameLength);
			for (int i = 0; i < productNameLength; i++)
			{
				// Each character is encoded alone in windows-1253 and only the first byte is kept,
				// so one byte goes out per character.
				addByte(String.valueOf(productName.charAt(i)).getBytes("windows-1253")[0], String.valueOf(productName.charAt(i)));
			}
			addByte(DitronEcrMessage.TSCONF, "CONFIRM");
			sendMessage();
		}
		if (quantity != 1.0)
		{
			// The quantity digits followed by SKIP form the multiply step; addDouble sends a
			// negative quantity as its absolute value.
			addDouble(quantity);
			addByte(DitronEcrMessage.SKIP, "multiply");
			sendMessage();
		}
		addDouble(pricePerItemAfterTotalDiscount);
		// Out-of-range departments fall back to 1; the key is DPT1 plus the offset, e.g. 3 gives
		// 0x4B+2 = 0x4D, which is DPT3, and 50 gives 0x7C, which is DPT50.
		if (departmentId < 1 || departmentId > 50)
		{
			departmentId = 1;
		}
		addByte((byte)(DitronEcrMessage.DPT1 + departmentId - 1), "DPT" + departmentId);
		sendMessage();
	}

	public void sendComments(String line1, String line2) throws IOException
	{
	}

	public void sendCloseReceipt() throws IOException
	{
		addByte(DitronEcrMessage.TSCA, "cash/total");
		sendMessage();
	}

	/**
	 * Writing past the 131072-byte buffer throws ArrayIndexOutOfBoundsException.
	 */
	private void addByte(byte b, String description)
	{
		// a DLE byte in the data is escaped by doubling it
		if (b == DitronEcrMessage.DLE)
		{
			buffer[bufferPointer] = DitronEcrMessage.DLE;
			bufferPointer++;
		}
		buffer[bufferPointer] = b;
		bufferPointer++;
	}

	private void addDouble(double d)
	{
		// Formats the absolute value with a dot separator and maps each character to its key code;
		// characters other than digits and the dot are dropped, so a string 3.5 becomes NUM3,
		// TSVIRG, NUM5.
		String s = Waiter2Util.quantityToString(d < 0.0 ? -d : d, ".", true);
		for (int i = 0; i < s.length(); i++)
		{
			switch (s.charAt(i))
			{
				case '.':
					addByte(DitronEcrMessage.TSVIRG, ".");
					break;
				case '0':
					addByte(DitronEcrMessage.NUM0, "0");
					break;
				case '1':
					addByte(DitronEcrMessage.NUM1, "1");
					break;
				case '2':
					addByte(DitronEcrMessage.NUM2, "2");
					break;
				case '3':
					addByte(DitronEcrMessage.NUM3, "3");
					break;
				case '4':
					addByte(DitronEcrMessage.NUM4, "4");
					break;
				case '5':
					addByte(DitronEcrMessage.NUM5, "5");
					break;
				case '6':
					addByte(DitronEcrMessage.NUM6, "6");
					break;
				case '7':
					addByte(DitronEcrMessage.NUM7, "7");
					break;
				case '8':
					addByte(DitronEcrMessage.NUM8, "8");
					break;
				case '9':
					addByte(DitronEcrMessage.NUM9, "9");
					break;
				default:
			}
		}
	}

	private void sendMessage() throws IOException
	{
		// The pointer is reset before any write, so if sending fails the next message still starts
		// from an empty buffer.
		byte[] data = Arrays.copyOfRange(buffer, 0, bufferPointer);
		String[] dataDescription = DEBUGGING ? Arrays.copyOfRange(descriptionBuffer, 0, bufferPointer) : null;
		bufferPointer = 0;

		// Code 65 is the value of CODE_KEY_EMULATION (0x41).
		DitronEcrMessage m = new DitronEcrMessage(messageCount, (byte) 65, data, dataDescription);
		byte[] bytes = m.getBytes();

		// Up to three attempts: after a NAK it sleeps one second and resends the same frame with
		// the same count; any other reply byte, end of stream or timeout throws at once from
		// readAck.
		for (int r = 0; r < 3; r++)
		{
			out.write(bytes);
			out.flush();
			if (readAck())
			{
				messageCount++;
				// The device's own reply frame is read and acknowledged before returning, so the
				// next message is not sent while a reply is pending.
				readMessageAndSendAck();
				return;
			}
			else
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (Throwable t)
				{

				}
				continue;
			}
		}

		throw new IOException("Too many NAK received");
	}

	private boolean readAck() throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException("No ACK received");
		}
		else
		if (b == DitronEcrMessage.ACK)
		{
			return true;
		}
		else
		if (b == DitronEcrMessage.NAK)
		{
			return false;
		}
		else
		{
			// The unexpected byte is shown as two hex digits, e.g. 0x07 prints as 07.
			throw new IOException("No ACK received (received " + hex((byte) b) + " instead)");
		}
	}

	private void readMessageAndSendAck() throws IOException
	{
		// Scans bytes until ETX directly follows DLE, tracking only the previous byte; the reply's
		// content is discarded.
		int b;
		int lastByte = -1;
		while (true)
		{
			b = in.read();
			if (b < 0)
			{
				throw new EOFException("No message received");
			}
			else
			if (b == DitronEcrMessage.ETX && lastByte == DitronEcrMessage.DLE)
			{
				// read CRC and go on
				in.read();
				// send ack and return
				out.write(DitronEcrMessage.ACK);
				out.flush();
				try
				{
					Thread.sleep(50L);
				}
				catch (Throwable t)
				{

				}
				return;
			}
			else
			{
				lastByte = b;
			}
		}
	}

	protected static String hex(byte b)
	{
		// Masking with 0xFF turns the signed byte into 0..255, so (byte) 0x91 prints 91 rather
		// than a negative value; a single digit gets a leading zero, e.g. 0x06 gives 06.
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1)
		{
			s = "0" + s;
		}
		return s;
	}

	/** Rings a test receipt; the register's host is the argument, the fixed address by default. */
	public static void main(String[] args) throws IOException
	{
		// Without an argument the default constructor's host is used; the port matches the default
		// either way.
		DitronEcr ecr = args.length > 0 ? new DitronEcr(args[0], 1470) : new DitronEcr();
		ecr.connect();
		ecr.sendCancelReceipt();
		ecr.sendProduct(1.0, "test product 1", 1.0, 1.0, 0.0, 1);
		ecr.sendProduct(2.0, "test product 2", 2.0, 2.0, 0.0, 1);
		// Lines three and four have empty names, so only quantity and price are sent for them;
		// only quantities other than 1.0 add a multiply step.
		ecr.sendProduct(1.0, "", 3.0, 3.0, 0.0, 1);
		ecr.sendProduct(3.5, "", 4.0, 4.0, 0.0, 1);
		ecr.sendProduct(1.0, "test product 5", 5.0, 5.0, 0.0, 1);
		ecr.sendProduct(4.0, "test product 6", 6.0, 6.0, 0.0, 1);
		ecr.sendProduct(1.0, "test product 7", 7.0, 7.0, 0.0, 1);
		ecr.sendProduct(5.0, "test product 8", 8.0, 8.0, 0.0, 1);
		ecr.sendProduct(1.0, "test product 9", 9.0, 9.0, 0.0, 1);
		ecr.sendProduct(1.0, "test product 10", 10.0, 10.0, 0.0, 1);
		ecr.sendComments("line1 ελληνικά", "line2 blah blah blah blah");
		ecr.sendCloseReceipt();
		ecr.close();
	}

}
