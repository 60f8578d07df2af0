/*
 * Carries one vehicle's daily parcel totals, a parcel count and a summed price, together with date
 * and time strings as given, and moves them through a MySerializator. store writes a validity flag
 * and, only when the flag is true, the six fields in a fixed order that restore reads back the
 * same way. An invalid report carries the flag alone.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaParcelDailyReportWrapper implements MySerializable {

	/**
	 * Shared invalid marker. The field initializer builds it through the constructor, which sets
	 * valid to true, and the static block below then clears the flag. The marker is public and
	 * mutable.
	 */
	public static PdaParcelDailyReportWrapper invalidReport = new PdaParcelDailyReportWrapper();

	private boolean valid = true;
	private int vehicleId;
	private String date;
	private String startTime;
	private String currentTime;

	// sums 
	private int totalNumberOfParcels;
	private float totalPrice;

	public PdaParcelDailyReportWrapper() {
		this.valid = true;
	}

	public PdaParcelDailyReportWrapper(int vehicleId, String date, String startTime, String currentTime, int totalNumberOfParcels, float totalPrice) {
		this.valid = true;
		this.vehicleId = vehicleId;
		this.date = date;
		this.startTime = startTime;
		this.currentTime = currentTime;
		this.totalNumberOfParcels = totalNumberOfParcels;
		this.totalPrice = totalPrice;
	}

	// MySerializable implementation
	public void restore(MySerializator serializator) throws MySerializatorException {
		this.valid = serializator.restoreBoolean();
		// A false flag leaves the other fields unread and unchanged.
		if (valid) {
			this.vehicleId = serializator.restoreInt();
			this.date = serializator.restoreString();
			this.startTime = serializator.restoreString();
			this.currentTime = serializator.restoreString();

			this.totalNumberOfParcels = serializator.restoreInt();
			this.totalPrice = serializator.restoreFloat();
		}
	}

	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeBoolean( valid );
		if (valid) {
			serializator.storeInt( vehicleId );
			serializator.storeString( date );
			serializator.storeString( startTime );
			serializator.storeString( currentTime );

			serializator.storeInt( totalNumberOfParcels );
			serializator.storeFloat( totalPrice );
		}
	}

	// === getters ===
	public boolean isValid() {
		return valid;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public int getTotalNumberOfParcels() {
		return totalNumberOfParcels;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	static {
		invalidReport.valid = false;
	}

}
