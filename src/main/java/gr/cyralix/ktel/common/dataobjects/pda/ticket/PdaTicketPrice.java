/*
 * Holds four prices for travel between two stops, keyed by the departure and destination stop ids,
 * and serializes the ids and then the four prices in fixed order. getPrice picks a price by ticket
 * type 1 to 4. Equality and hashing use only the ordered pair of stop ids.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketPrice implements MySerializable{

	private int departureBusStopId;
	
	
	private int destinationBusStopId;
	
	
	private float price1;
	
	
	private float price2;
	
	
	private float price3;
	
	
	private float price4;
	
	public PdaTicketPrice() {
		
	}
	
	public PdaTicketPrice(int departureBusStopId, int destinationBusStopId, float price1, float price2, float price3, float price4) {
		this.departureBusStopId = departureBusStopId;
		this.destinationBusStopId =destinationBusStopId;
		this.price1 = price1;
		this.price2 = price2;
		this.price3 = price3;
		this.price4 = price4;
	}
	
	/**
	 * Swaps the ids when departure is lower, so (3, 7) becomes (7, 3); applying it to both objects
	 * before comparing lets a pair match its reverse, which equals alone would not.
	 */
	public void makeSureDepartureIdIsHigherThanDestinationId() {
		if (this.departureBusStopId < this.destinationBusStopId) {
			int oldDepartureBusStopId = this.departureBusStopId;
			this.departureBusStopId = this.destinationBusStopId;
			this.destinationBusStopId = oldDepartureBusStopId;
		}
		
	}
	
	public void restore(MySerializator serializator)
			throws MySerializatorException {
		
		this.departureBusStopId = serializator.restoreInt();
		this.destinationBusStopId = serializator.restoreInt();
		
		this.price1 = serializator.restoreFloat();
		this.price2 = serializator.restoreFloat();
		this.price3 = serializator.restoreFloat();
		this.price4 = serializator.restoreFloat();

	}

	public void store(MySerializator serializator)
			throws MySerializatorException {

		serializator.storeInt(this.departureBusStopId);
		serializator.storeInt(this.destinationBusStopId);
		
		serializator.storeFloat(this.price1);
		serializator.storeFloat(this.price2);
		serializator.storeFloat(this.price3);
		serializator.storeFloat(this.price4);
	}
	
	
	public int getDepartureBusStopId() {
		return departureBusStopId;
	}


	public int getDestinationBusStopId() {
		return destinationBusStopId;
	}
	
	/**
	 * Only price1 is checked: an entry counts as valid when it exceeds 0.1, whatever the other
	 * three prices are.
	 */
	public boolean isValid() {
		return this.getPrice1() > 0.1F;
	}
	

	/**
	 * Any type other than 1, 2, 3 or 4 throws an unchecked exception rather than returning a
	 * default.
	 */
	public float getPrice(int ticketType) {
		float ret;

		if (ticketType == 1) {
			ret = this.price1;
		} else if (ticketType == 2) {
			ret = this.price2;
		} else if (ticketType == 3) {
			ret = this.price3;
		} else if (ticketType == 4) {
			ret = this.price4;
		} else {
			throw new RuntimeException("Wrong ticketType: " + ticketType);
		}
		return ret;
	}



	public float getPrice1() {
		return price1;
	}
	
	
	public float getPrice2() {
		return price2;
	}
	
	
	public float getPrice3() {
		return price3;
	}
	
	
	public float getPrice4() {
		return price4;
	}
	
	public boolean equals(Object obj) {
		boolean ret = false;
		
		if (obj instanceof PdaTicketPrice) {
			PdaTicketPrice other = (PdaTicketPrice) obj;
			if (other.departureBusStopId == this.departureBusStopId && other.destinationBusStopId == this.destinationBusStopId) {
				ret = true;
			}
		}
		return ret;
	}
	
	public int hashCode() {
		// Example: (7, 3) hashes to 7003. Different pairs can share a hash, e.g. (1, 1000) and (2,
		// 0) both give 2000, but equals still tells them apart.
		return (this.departureBusStopId * 1000) + this.destinationBusStopId;
	}


}
