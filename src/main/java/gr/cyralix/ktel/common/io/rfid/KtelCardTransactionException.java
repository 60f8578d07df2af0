/*
 * Checked exception for a refused card transaction, keeping the card code alongside the message
 * and cause.
 */
package gr.cyralix.ktel.common.io.rfid;

public class KtelCardTransactionException extends Exception {

	private static final long serialVersionUID = 503321784332927280L;

	private String cardCode;

	public KtelCardTransactionException(String cardCode, String message, Throwable cause) {
		super(message, cause);
		this.cardCode = cardCode;
	}

	public String getCardCode() {
		return cardCode;
	}

}
