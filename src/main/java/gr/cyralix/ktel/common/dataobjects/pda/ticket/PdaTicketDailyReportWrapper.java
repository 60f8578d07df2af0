/*
 * Carries a vehicle's daily ticket summary, with date, start and current time as strings, ticket
 * count and total price, behind a validity flag. store writes the flag and, only when it is true,
 * the six fields in the order restore reads them; a false flag leaves the other fields untouched
 * on restore.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketDailyReportWrapper implements MySerializable {

	/**
	 * Shared sentinel for a missing report; the static block clears the flag the field initializer
	 * set to true, so storing it writes only false.
	 */
	public static PdaTicketDailyReportWrapper invalidReport = new PdaTicketDailyReportWrapper();
	static {
		invalidReport.valid = false;
	}

	private boolean valid = true;
	
	private int vehicleId;
	private String date;
	private String startTime;
	private String currentTime;
	private int totalNumberOfTickets;
	private float totalPrice;
	
	/**
	 * Fields keep Java defaults, 0 and null, until the other constructor or restore fills them.
	 */
	public PdaTicketDailyReportWrapper() {
		this.valid = true;
	}

	public PdaTicketDailyReportWrapper(int vehicleId, String date,
			String startTime, String currentTime,
			int totalNumberOfTickets, float totalPrice) {
		this.valid = true;
		
		this.vehicleId = vehicleId;
		this.date = date;
		this.startTime = startTime;
		this.currentTime = currentTime;
		this.totalNumberOfTickets = totalNumberOfTickets;
		this.totalPrice = totalPrice;
	}

	
	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.valid = serializator.restoreBoolean();

		if (this.valid) {
			this.vehicleId = serializator.restoreInt();
			this.date = serializator.restoreString();
			this.startTime = serializator.restoreString();
			this.currentTime = serializator.restoreString();
			this.totalNumberOfTickets = serializator.restoreInt();
			this.totalPrice = serializator.restoreFloat();
		}
	}

	public void store(MySerializator serializator)
			throws MySerializatorException {

		// The flag is written first so a reader knows whether any fields follow.
		serializator.storeBoolean(this.valid);

		if (this.valid) {
			serializator.storeInt(this.vehicleId);
			serializator.storeString(this.date);
			serializator.storeString(this.startTime);
			serializator.storeString(this.currentTime);
			serializator.storeInt(this.totalNumberOfTickets);
			serializator.storeFloat(this.totalPrice);
		}
	}

	public boolean isValid() {
		return this.valid;
	}
	
	public int getVehicleId() {
		return this.vehicleId;
	}

	public String getDate() {
		return this.date;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public String getCurrentTime() {
		return this.currentTime;
	}
	
	public int getTotalNumberOfTickets() {
		return this.totalNumberOfTickets;
	}

	public float getTotalPrice() {
		return this.totalPrice;
	}


}
