/*
 * ParcelSubmitRequestParameter carries the login and password held by CommonRequestParameter plus
 * one PdaParcel. store writes the superclass fields first and then the parcel, and restore must
 * read them in that same order.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.communicator.request.CommonRequestParameter;

public class ParcelSubmitRequestParameter extends CommonRequestParameter {
	
	private PdaParcel parcel;
	
	/**
	 * Leaves parcel null until restore fills it.
	 */
	public ParcelSubmitRequestParameter() {
		super();
	}
	
	public ParcelSubmitRequestParameter(String login, byte[] password, PdaParcel parcel) {
		super(login, password);
		this.parcel = parcel;
	}

	@Override
	public void restore(MySerializator serializator)
			throws MySerializatorException {
		super.restore(serializator);
		parcel = (PdaParcel) serializator.restoreMySerializable(PdaParcel.class);
	}

	@Override
	public void store(MySerializator serializator)
			throws MySerializatorException {
		super.store(serializator);
		serializator.storeMySerializable(parcel);
	}

	public PdaParcel getParcel() {
		return parcel;
	}

}
