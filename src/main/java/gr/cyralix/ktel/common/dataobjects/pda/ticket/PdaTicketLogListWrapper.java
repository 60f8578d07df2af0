/*
 * Bundles a vehicle's list of PdaTicket records, a list of PdaRouteBusStop entries and the vehicle
 * id behind a validity flag, and can total the ticket prices. When the flag is true, store writes
 * the ticket list, then the stop list, then the vehicle id, and restore reads them back in that
 * order using cached Class objects for the two element types.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketLogListWrapper implements MySerializable {
	/**
	 * Both Class caches are filled on the first restore by Class.forName and shared by every
	 * instance; a missing class becomes NoClassDefFoundError.
	 */
	static Class ticketClass;
	static Class busStopClass;
	
	/**
	 * Shared sentinel whose serialized form is only a false flag.
	 */
	public static PdaTicketLogListWrapper invalidList = new PdaTicketLogListWrapper();
	static {
		invalidList.valid = false;
	}

	private boolean valid = true;
	
	private MySerializableList pdaTicketlist;
	private MySerializableList busStops;
	private int vehicleId;
	

	public PdaTicketLogListWrapper() {
		this.valid = true;
	}

	
	public PdaTicketLogListWrapper(MySerializableList pdaTicketlist, MySerializableList busStops, int vehicleId) {
		this.valid = true;
		this.pdaTicketlist = pdaTicketlist;
		this.busStops = busStops;
		this.vehicleId = vehicleId;
	}

	public boolean isValid() {
		return this.valid;
	}

	
	public MySerializableList getPdaTicketlist() {
		return this.pdaTicketlist;
	}
	
	public MySerializableList getBusStops() {
		return this.busStops;
	}
	
	public int getVehicleId() {
		return this.vehicleId;
	}
	
	/**
	 * Sums getPrice over every element in float arithmetic; a null list gives 0, and an element
	 * that is not a PdaTicket throws ClassCastException. E.g. prices 1.5 and 2.0 total 3.5.
	 */
	public float getTotalPrice() {
		float totalPrice = 0;
		if (this.pdaTicketlist != null) {
			for (int i = 0; i < this.pdaTicketlist.size(); i++) {
				totalPrice += ((PdaTicket) this.pdaTicketlist.elementAt(i)).getPrice();
			}
		} 
		
		return totalPrice;
	}

	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.valid = serializator.restoreBoolean();

		// With a false flag the lists and vehicle id keep their previous values.
		if (this.valid) {
			
			Class ticketClassRef = ticketClass;
			if (ticketClassRef == null) {
				try {
					ticketClassRef = Class
							.forName("gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket");
				} catch (ClassNotFoundException cnf) {
					throw new NoClassDefFoundError(cnf.getMessage());
				}
				ticketClass = ticketClassRef;
			}

			this.pdaTicketlist = serializator.restoreList(ticketClassRef);
			
			Class busStopClassRef = busStopClass;
			if (busStopClassRef == null) {
				try {
					busStopClassRef = Class
							.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop");
				} catch (ClassNotFoundException cnf) {
					throw new NoClassDefFoundError(cnf.getMessage());
				}
				busStopClass = busStopClassRef;
			}

			this.busStops = serializator.restoreList(busStopClassRef);
			this.vehicleId = serializator.restoreInt();
		}
	}

	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeBoolean(this.valid);

		if (this.valid) {
			serializator.storeMySerializable(this.pdaTicketlist);
			serializator.storeMySerializable(this.busStops);
			serializator.storeInt(this.vehicleId);
		}
	}
}
