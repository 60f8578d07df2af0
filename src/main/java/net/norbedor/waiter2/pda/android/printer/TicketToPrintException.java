/*
 * Checked exception that print throws around unexpected failures, keeping the original throwable
 * as cause.
 */
package net.norbedor.waiter2.pda.android.printer;

public class TicketToPrintException extends Exception {

	private static final long serialVersionUID = 5724975567583358831L;

	public TicketToPrintException(String detailMessage) {
		super(detailMessage);
	}
	
	public TicketToPrintException(String desc, Throwable t) {
		super(desc, t);
	}
}
