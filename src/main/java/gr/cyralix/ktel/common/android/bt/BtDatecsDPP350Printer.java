/*
 * Keeps one shared connection, in static fields, to a bonded printer whose Bluetooth name matches
 * one of PRINTER_NAMES. initializePrinterIfNeeded reuses the connection while a status read
 * succeeds; otherwise it closes the connection and opens a fresh one. deinitialize closes the
 * connection and forces the Greek characters to be uploaded again on the next open.
 */
package gr.cyralix.ktel.common.android.bt;

import gr.cyralix.ktel.common.io.printer.DatecsDPP350Printer;

import java.io.IOException;

/** Use this class only if at most one bluetooth printer is involved. */
public class BtDatecsDPP350Printer {
	private static final String[] PRINTER_NAMES = { "DPP-250", "DPP-350",
			"IPC DPP-350" };

	/**
	 * Once set, later reconnects only re-enable user-defined characters instead of uploading the
	 * Greek set again. closeQuietly leaves this flag as it is; only deinitialize resets it.
	 */
	private static boolean greekCharactersUploaded = false;

	private static volatile MyBtIoStreams streams = null;
	protected static volatile DatecsDPP350Printer p = null;

	public static void initializeBluetoothAdapter() {
		MyBtIoStreams.initializeBluetoothAdapter();
	}

	public static void deinitialize() {
		closeQuietly();
		greekCharactersUploaded = false;
	}

	protected static void initializePrinterIfNeeded()
			throws BluetoothPrinterException {
		if ((streams != null) && (p != null)) {
			// Check status.
			try {
				// A false status or any exception falls through to closing the connection and
				// reconnecting.
				boolean status = p.readStatus(5000);
				if (status) {
					return;
				}
			} catch (Throwable t) {
				// Ignore.
			}
			closeQuietly();
		}
		initialize();
	}

	private static void initialize() throws BluetoothPrinterException {
		streams = new MyBtIoStreams(PRINTER_NAMES);
		try {
			p = new DatecsDPP350Printer(streams);
			p.reset();
			p.restoreDefaultSettings();
			boolean status = p.readStatus(5000);
			if (!status) {
				throw new IOException("Printer status not ok");
			}
			if (!greekCharactersUploaded) {
				p.setGreek();
				greekCharactersUploaded = true;
			} else {
				p.setUserDefinedCharacters(true);
			}
			p.setIntensityLevel(2);
		} catch (Throwable t) {
			// Closing and clearing the connection makes the next initializePrinterIfNeeded open a new one.
			closeQuietly();
			throw new BluetoothPrinterException(
					"Error printing",
					"Πρόβλημα επικοινωνίας με τον Bluetooth εκτυπωτή.", t);
		}
	}

	protected static void closeQuietly() {
		if (p != null) {
			p.closeQuietly();
		}
		p = null;
		if (streams != null) {
			streams.closeQuietly();
		}
		streams = null;
	}
}
