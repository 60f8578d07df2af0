/*
 * Holds the result of a card debit or credit: outcome, card code, transaction id, balances before
 * and after, and an optional error. The constructor used fixes success and payment type, and the
 * fields have getters only.
 */
package gr.cyralix.ktel.common.io.rfid;

import gr.cyralix.ktel.common.dataobjects.card.KtelCardData;

public class KtelCardTransaction {
	
	private boolean success;
	/**
	 * Only the default constructor sets 1; both card constructors set 2.
	 */
	private int paymentType;
	private boolean isDebit;
	private String paymentTypeCardCode;
	private long paymentTypeTransactionId;
	private float previousBalance;
	private float newBalance;
	private KtelCardData card;
	private String receipt;
	private String message;
	private Throwable exception;
	
	/**
	 * Default record: failed, payment type 1, and -1 in the transaction id and both balances to
	 * mark them unset.
	 */
	public KtelCardTransaction() {
		success = false;
		paymentType = 1;
		isDebit = false;
		paymentTypeCardCode = "";
		paymentTypeTransactionId = -1;
		previousBalance = -1;
		newBalance = -1;
		card = null;
		receipt = "";
		message = "";
		exception = null;
	}

	/**
	 * Successful card payment: success true, payment type 2, no exception. The dummy card's debit
	 * and credit pass a null card and an empty receipt and message.
	 */
	public KtelCardTransaction(boolean isDebit, String paymentTypeCardCode, long paymentTypeTransactionId, float previousBalance, float newBalance, KtelCardData card,
			String receipt, String message) {
		success = true;
		paymentType = 2;
		this.isDebit = isDebit;
		this.paymentTypeCardCode = paymentTypeCardCode;
		this.paymentTypeTransactionId = paymentTypeTransactionId;
		this.previousBalance = previousBalance;
		this.newBalance = newBalance;
		this.card = card;
		this.receipt = receipt;
		this.message = message;
		exception = null;
	}
	
	/**
	 * Failed card payment: payment type 2, id and balances left at -1, empty receipt, and the
	 * cause kept for getException.
	 */
	public KtelCardTransaction(boolean isDebit, String cardCode, KtelCardData card, String message, Throwable exception) {
		success = false;
		paymentType = 2;
		this.isDebit = isDebit;
		this.paymentTypeCardCode = cardCode;
		paymentTypeTransactionId = -1;
		previousBalance = -1;
		newBalance = -1;
		this.card = card;
		this.receipt = "";
		this.message = message;
		this.exception = exception;
	}

	// Getters only

	public boolean isSuccess() {
		return success;
	}
	
	public int getPaymentType() {
		return paymentType;
	}

	public boolean isDebit() {
		return isDebit;
	}


	public String getPaymentTypeCardCode() {
		return paymentTypeCardCode;
	}


	public long getPaymentTypeTransactionId() {
		return paymentTypeTransactionId;
	}


	public float getPreviousBalance() {
		return previousBalance;
	}


	public float getNewBalance() {
		return newBalance;
	}


	public KtelCardData getCard() {
		return card;
	}


	public String getReceipt() {
		return receipt;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}

}
