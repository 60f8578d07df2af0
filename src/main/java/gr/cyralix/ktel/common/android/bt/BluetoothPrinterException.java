/*
 * An exception for Bluetooth printer failures that carries a separate message for the user next to
 * the debug message. The user message stays null for the no-argument and cause-only constructors.
 */
package gr.cyralix.ktel.common.android.bt;

public class BluetoothPrinterException extends Exception {
	private static final long serialVersionUID = 7371119338039779671L;

	private String userFriendlyMessage = null;

	public BluetoothPrinterException() {
		super();
	}

	public BluetoothPrinterException(String dbgMessage,
			String userFriendlyMessage) {
		super(dbgMessage);
		this.userFriendlyMessage = userFriendlyMessage;
	}

	public BluetoothPrinterException(Throwable cause) {
		super(cause);
	}

	public BluetoothPrinterException(String dbgMessage,
			String userFriendlyMessage, Throwable cause) {
		super(dbgMessage, cause);
		this.userFriendlyMessage = userFriendlyMessage;
	}

	public String getUserFriendlyMessage() {
		return userFriendlyMessage;
	}
}
