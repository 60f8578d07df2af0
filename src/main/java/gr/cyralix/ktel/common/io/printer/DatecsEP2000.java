/*
 * Extends the EP300 driver with a GS V cut, two self-test commands and a LAN setup command that
 * sends the IP, subnet mask, gateway and port as uppercase hex text behind one-byte tags. The main
 * method configures a printer over a serial line with RTS/CTS in a fixed order: defaults, status
 * check, Greek table, LAN settings, then a short self test, with closeQuietly() in a finally
 * block.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIoStreams;
import gr.cyralix.ktel.common.io.MySerialIoStreams;
import gr.cyralix.ktel.common.io.MyTcpIoStreams;

import java.io.IOException;

public class DatecsEP2000 extends DatecsEP300 {

	public DatecsEP2000(MyIoStreams streams) throws IOException {
		super(streams);
	}
	
	/**
	 * A failure of the status read is ignored so the close still runs; after the inherited close
	 * the method pauses 100 ms before returning.
	 */
	@Override
	public void closeQuietly() {
		// read status before closing (timeout 5 seconds)
		try {
			readStatus(5000);
		} catch (Throwable e) {
			// silently ignored
		}
		
		super.closeQuietly();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// nothing to do here
		}
	}

	/**
	 * Replaces the ESC i cut of DatecsEP300, and since the inherited endPrinting() calls cut(),
	 * this GS V sequence also ends every job on this model.
	 */
	@Override
	public void cut() throws IOException {
		gs();
		write('V');     // 0x56
		write('h');     // 0x68
		write(0);
		println();
		flush();        // just send the job
	}
	
	/**
	 * Only ESC T is written and nothing is flushed here; in main the next call after it is
	 * closeQuietly().
	 */
	public void printShortSelfTest() throws IOException {
		// Short self test
		esc();
		write('T'); // 0x54
	}
	
	public void printSelfTest() throws IOException {
		// Full self test
		esc();
		write('.'); // 0x2E
	}
	
	/**
	 * The command is ESC y, the text LAN:, then four fields tagged 0x01 to 0x04, ended by a 0x00
	 * byte and flushed. A malformed address or port throws only after the earlier bytes of the
	 * command have been written.
	 */
	public void setupLan(String ip, String subnetMask, String gateway, int port) throws IOException {
		esc();
		write('y'); // 0x79
		write('L'); // 0x4C
		write('A'); // 0x41
		write('N'); // 0x4E
		write(':'); // 0x3A

		write(0x01);
		writeIp(ip);

		write(0x02);
		writeIp(subnetMask);

		write(0x03);
		writeIp(gateway);

		write(0x04);
		writePort(port);

		write(0x00);
		flush();
	}
	
	/**
	 * Each of the four octets becomes exactly two uppercase hex characters, padded with a leading
	 * '0' (5 gives "05", 200 gives "C8"), so a valid address always yields eight characters. Only
	 * the whole string is trimmed, so a token with inner spaces, an empty token or a non-number
	 * makes parseInt throw.
	 */
	private void writeIp(String ip) throws NumberFormatException, IOException {
		String[] tokens = ip.trim().split("\\.");
		if (tokens.length != 4) {
			throw new NumberFormatException("Wrong ip format: [" + ip + "]");
		}
		for (String t : tokens) {
			int b = Integer.parseInt(t);
			if (b < 0 || b >255) {
				throw new NumberFormatException("Wrong ip format: [" + ip + "]");
			}
			
			String h = Integer.toHexString(b).toUpperCase();
			if (h.length()==1) {
				write('0');
			}
			for (int i=0; i< h.length(); i++) {
				write(h.charAt(i));
			}
		}
	}
	
	/**
	 * The port is always four uppercase hex digits, left-padded with '0': 80 is 0x50 and goes out
	 * as "0050", 65535 as "FFFF".
	 */
	private void writePort(int port) throws IOException {
		if (port < 0 || port > 0xFFFF) {
			throw new NumberFormatException("Wrong port: [" + port + "]");
		}

		String h = Integer.toHexString(port).toUpperCase();
		for (int i=0; i< 4-h.length(); i++) {
			write('0');
		}
		for (int i=0; i< h.length(); i++) {
			write(h.charAt(i));
		}
	}
 	
	/**
	 * A wrong argument count exits with status 1, and a non-numeric speed or port fails in
	 * parseInt before any connection is opened.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 6) {
			System.err.println("Correct parameters: <serial_port> <speed> <ip> <subnet_mask> <gateway> <port>");
			System.exit(1);
		}
		
		String serialPort = args[0];
		int speed = Integer.parseInt(args[1]);
		String ip = args[2];
		String subnetMask = args[3];
		String gateway = args[4];
		int port = Integer.parseInt(args[5]);
		
		DatecsEP2000 p = new DatecsEP2000(new MySerialIoStreams(serialPort, speed, MySerialIoStreams.FlowControlMode.RTSCTS));
		try {
			p.restoreDefaultSettings();
			boolean status = p.readStatus(5000); // wait 5 seconds
			// On a bad status the LAN command is never sent, while the finally block still closes
			// the printer.
			if (!status) {
				throw new IOException("Printer status not ok");
			}
			p.setGreek();

			p.setupLan(ip, subnetMask, gateway, port);
			p.printShortSelfTest();
		} finally {
			p.closeQuietly();
		}
	}
	
	public void test() throws IOException {
		for (int i=0; i< 10; i++) {
			DatecsEP2000 p = new DatecsEP2000(new MyTcpIoStreams(System.getProperty("datecs.host", "192.168.1.95"), 9100, 5000, 5000));
			try {
				p.restoreDefaultSettings();
				boolean status = p.readStatus(5000); // wait 5 seconds
				if (!status) {
					throw new IOException("Printer status not ok");
				}
				p.setGreek();
				for(int j=0; j< 10; j++) {
					p.println("" + i + ": " + j);
				}
				p.println();
				p.endPrinting();
			} finally {
				p.closeQuietly();
			}
		}
	}
}
