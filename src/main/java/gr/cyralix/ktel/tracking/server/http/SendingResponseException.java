/*
 * Checked wrapper for failures while writing a response, which the session handles separately from
 * read errors.
 */
package gr.cyralix.ktel.tracking.server.http;

public class SendingResponseException extends Exception {

	private static final long	serialVersionUID	= -7885166869886603135L;

	public SendingResponseException(Throwable cause) {
		super(cause);
	}

}
