/*
 * Unchecked exception with the four standard RuntimeException constructors, for signalling that
 * something cannot be restored.
 */
package net.norbedor.waiter2.pda.android.activities.exceptions;

public class CanNotRestoreException extends RuntimeException {

	private static final long serialVersionUID = 8730178002104855813L;

	public CanNotRestoreException() {
		super();
	}

	public CanNotRestoreException(String detailMessage) {
		super(detailMessage);
	}

	public CanNotRestoreException(Throwable throwable) {
		super(throwable);
	}

	public CanNotRestoreException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
