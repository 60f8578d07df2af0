/*
 * Carries the outcome of a wallet credit: a success flag, the resulting card data, a receipt
 * string and extra properties. Serialization writes the flag first and the other three values only
 * on success, and restore mirrors that order. A failed response therefore keeps whatever card,
 * receipt and properties the receiving instance already held.
 */
package gr.cyralix.ktel.common.dataobjects.card;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class KtelCardWalletCreditResponse implements MySerializable {

	private boolean success;
	private KtelCardData card;
	private String receipt;
	private MySerializableProperties properties;
	
	/**
	 * Defaults to failure with a new invalid KtelCardData, an empty receipt and empty properties.
	 * A failed response exposes these values after restore, because restore reads nothing past the
	 * flag.
	 */
	public KtelCardWalletCreditResponse() {
		this.success= false;
		this.card = new KtelCardData();
		this.receipt = "";
		this.properties = new MySerializableProperties();
	}
	
	public KtelCardWalletCreditResponse(boolean success, KtelCardData card, String receipt) {
		this.success= success;
		this.card = card;
		this.receipt = receipt;
		this.properties = new MySerializableProperties();
	}
	
	@Override
	public void store(MySerializator serialization) throws MySerializatorException {
		serialization.storeBoolean(success);
		if (success) {
			// The card is written as a nested serializable, so its own valid flag decides how much
			// of it follows inside this response.
			serialization.storeMySerializable(card);
			serialization.storeString(receipt);
			serialization.storeMySerializable(properties);
		}
	}

	@Override
	public void restore(MySerializator serialization) throws MySerializatorException {
		this.success = serialization.restoreBoolean();
		if (success) {
			this.card = (KtelCardData)serialization.restoreMySerializable(KtelCardData.class);
			this.receipt = serialization.restoreString();
			this.properties = (MySerializableProperties)serialization.restoreMySerializable(MySerializableProperties.class);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public KtelCardData getCard() {
		return card;
	}
	
	public String getReceipt() {
		return receipt;
	}

}
