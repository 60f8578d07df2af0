/*
 * Represents an issued ticket, signs it with an MD5 digest over its fields plus a password, checks
 * that digest later, and serializes it behind a validity flag. The constructor takes stop ids,
 * times and ride ids from a PdaTicketExtraData. On the wire the voucher code and discount share
 * one string joined by '$', which createExtra builds on store and createVoucherStringCode and
 * createDiscount split on restore.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.crypt.digest.MD5;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicket implements MySerializable {
	/**
	 * A departure time equal to this marks an open ticket, so a real departure time of exactly 0
	 * also reads as open.
	 */
	private static final long OPEN_TICKET_DEPARTURE_TIME = 0L;
	
	/**
	 * Shared sentinel whose store output is only a false flag.
	 */
	public static PdaTicket invalidTicket = new PdaTicket();
	static {
		invalidTicket.valid = false;
	}

	private boolean valid = true;
	
	protected String voucherStringCode = "";
	protected byte[] issuerSignature = new byte[0];
	
	protected int vehicleId;
	protected int serialNumber;
	protected int issuerId;
	protected int departureBusStopId;
	protected int destinationBusStopId;
	protected long timeIssued;
	protected long timeDeparture;
	protected int type;
	protected int discount;
	protected float price;
	protected int rideInstanceId;
	protected int rideId;
	protected int routeId;

	public PdaTicket() {
		this.valid = true;
	}

	public PdaTicket(int vehicleId, int serialNumber, int issuerId,
			int type, int discount, float price, String voucherStringCode,
			byte[] issuerSignature, PdaTicketExtraData pdaTicketExtraData) {
		this.valid = true;
		
		this.vehicleId = vehicleId;
		this.serialNumber = serialNumber;
		this.issuerId = issuerId;
		
		this.departureBusStopId = pdaTicketExtraData.getDepartureBusStopId();
		this.destinationBusStopId = pdaTicketExtraData.getDestinationBusStopId();
		this.timeIssued = pdaTicketExtraData.getTimeIssued();
		this.timeDeparture = pdaTicketExtraData.getTimeDeparture();
		
		this.type = type;
		this.discount = discount;
		this.price = price;
		this.voucherStringCode = voucherStringCode;
		
		this.rideInstanceId = pdaTicketExtraData.getRideInstanceId();
		this.rideId = pdaTicketExtraData.getRideId();
		this.routeId = pdaTicketExtraData.getRouteId();
		
		this.issuerSignature = issuerSignature;
	}

	/**
	 * Passing false stores -1, which differs from the open marker, so isOpenTicket then returns
	 * false; the previous departure time is lost either way.
	 */
	public void setOpenTicket(boolean accept) {
		if (accept) {
			this.timeDeparture = OPEN_TICKET_DEPARTURE_TIME;
		} else {
			this.timeDeparture = -1L;
		}
	}
	
	public boolean isOpenTicket() {
		return this.timeDeparture == OPEN_TICKET_DEPARTURE_TIME ;
	}

	public void signTicket(byte[] password) {
		this.issuerSignature = getSignature(password);
	}

	/**
	 * Recomputes the digest from the current fields and compares it byte by byte with the stored
	 * signature; a null stored signature or a length difference gives false. Changing any signed
	 * field after signTicket makes this return false.
	 */
	public boolean verifyTicketSignature(byte[] password) {
		boolean ret = false;
		byte[] tempSignature = getSignature(password);
		
		if (this.issuerSignature != null
				&& tempSignature.length == this.issuerSignature.length) {
			ret = true;
			for (int i = 0; i < tempSignature.length; i++) {
				if (tempSignature[i] != this.issuerSignature[i]) {
					ret = false;
					break;
				}
			}
		} 
		return ret;
	}
	
	/**
	 * The signed text is the serial number, issuer, departure and destination stop ids, both times
	 * in whole seconds, type, price and voucher code, each followed by a comma; vehicleId,
	 * discount and the ride and route ids are not part of it.
	 */
	private byte[] getSignature(byte[] password) {
		MD5 md5 = new MD5();
		StringBuffer data;
		
		try {
			data = new StringBuffer();
			data.append(this.serialNumber + ",");
			data.append(this.issuerId + ",");
			data.append(this.departureBusStopId + ",");
			data.append(this.destinationBusStopId + ",");
			// Integer division drops milliseconds, so times of 1500 and 1999 both sign as 1.
			data.append( (this.timeIssued / 1000l) + ",");
			data.append( (this.timeDeparture / 1000l) + ",");
			data.append(this.type + ",");
			// The float goes in through its string form, so a price of 12.5F appends "12.5".
			data.append(this.price + ",");
			data.append(this.voucherStringCode + ",");
			
			md5.update(data.toString().getBytes("UTF-8"));
			md5.update(password);
		} catch (Exception e) {
			// Wraps any failure, such as a missing UTF-8 charset, in an unchecked exception.
			throw new RuntimeException("Error updating data into md5.", e);
		}

		return md5.digest();
	}

	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.valid = serializator.restoreBoolean();

		if (this.valid) {
			this.vehicleId = serializator.restoreInt();
			this.serialNumber = serializator.restoreInt();
			this.issuerId = serializator.restoreInt();
			this.departureBusStopId = serializator.restoreInt();
			this.destinationBusStopId = serializator.restoreInt();
			this.timeIssued = serializator.restoreLong();
			this.timeDeparture = serializator.restoreLong();
			this.type = serializator.restoreInt();
			this.price = serializator.restoreFloat();
			
			// The combined string holds voucher code and discount; a voucher code containing '$'
			// would be split at that character on restore.
			String extra = serializator.restoreString();
			this.voucherStringCode = createVoucherStringCode(extra);
			this.discount = createDiscount(extra);
			
			// The read order here must match store exactly, with the signature after the combined
			// string and the three ride ids last.
			this.issuerSignature = serializator.restoreByteArray();
			
			this.rideInstanceId = serializator.restoreInt();
			this.rideId = serializator.restoreInt();
			this.routeId = serializator.restoreInt();
		}
	}

	/**
	 * With discount 0 only the voucher code is written, e.g. ("AB12", 0) gives "AB12" and ("AB12",
	 * 15) gives "AB12$15".
	 */
	protected static String createExtra(String voucherStringCode, int discount) {
		if (discount != 0) {
			return voucherStringCode + "$" + discount;
		} else {
			return voucherStringCode;
		}
	}
	
	protected static String createVoucherStringCode(String extra) {
		int separatorIndex = extra.indexOf('$');
		if (separatorIndex >= 0) {
			return extra.substring(0, separatorIndex);
		} else {
			return extra;
		}
	}

	/**
	 * Reads the text between the first '$' and the next '$' or the end; "AB12$15" gives 15,
	 * "AB12$15$x" gives 15, and "AB12$" or no '$' gives 0. A non-numeric part throws
	 * NumberFormatException.
	 */
	protected static int createDiscount(String extra) {
		int discount = 0;
		
		int separatorIndex = extra.indexOf('$');
		if (separatorIndex >= 0) {
			String tempDiscountString = extra.substring(separatorIndex + 1);
			separatorIndex = tempDiscountString.indexOf('$');
			if (separatorIndex >= 0) {
				tempDiscountString = tempDiscountString.substring(0, separatorIndex);
			}
			
			if (tempDiscountString.trim().length() != 0) {
				discount = Integer.parseInt(tempDiscountString);
			}
		}
		
		return discount;
	}

	
	public void store(MySerializator serializator)
			throws MySerializatorException {

		
		serializator.storeBoolean(this.valid);

		if (this.valid) {
			serializator.storeInt(this.vehicleId);
			serializator.storeInt(this.serialNumber);

			serializator.storeInt(this.issuerId);
			serializator.storeInt(this.departureBusStopId);
			serializator.storeInt(this.destinationBusStopId);
			serializator.storeLong(this.timeIssued);
			serializator.storeLong(this.timeDeparture);

			serializator.storeInt(this.type);
			serializator.storeFloat(this.price);
			serializator.storeString(createExtra(this.voucherStringCode, this.discount));

			serializator.storeByteArray(this.issuerSignature);
			
			serializator.storeInt(this.rideInstanceId);
			serializator.storeInt(this.rideId);
			serializator.storeInt(this.routeId);
		}
	}

	public boolean isValid() {
		return this.valid;
	}

	public int getVehicleId() {
		return this.vehicleId;
	}

	public int getSerialNumber() {
		return this.serialNumber;
	}

	public int getIssuerId() {
		return this.issuerId;
	}
	
	public int getDepartureBusStopId() {
		return this.departureBusStopId;
	}
	
	public int getDestinationBusStopId() {
		return this.destinationBusStopId;
	}
	
	public long getTimeIssued() {
		return this.timeIssued;
	}
	
	public long getTimeDeparture() {
		return this.timeDeparture;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getDiscount() {
		return this.discount;
	}
	
	public float getPrice() {
		return this.price;
	}

	public String getVoucherStringCode() {
		return this.voucherStringCode;
	}
	
	public byte[] getIssuerSignature() {
		return this.issuerSignature;
	}
	
	public int getRideInstanceId() {
		return this.rideInstanceId;
	}
	
	public int getRideId() {
		return this.rideId;
	}
	
	public int getRouteId() {
		return this.routeId;
	}
	

}
