/*
 * Immutable holder for the stop ids, issue and departure times, and ride instance, ride and route
 * ids that the PdaTicket constructor copies field by field. It is not serializable itself; the
 * values travel inside PdaTicket.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

public class PdaTicketExtraData {

	private int departureBusStopId;
	private int destinationBusStopId;
	private long timeIssued;
	private long timeDeparture;
	private int rideInstanceId;
	private int rideId;
	private int routeId;

	/**
	 * Values are stored exactly as given, with no checks.
	 */
	public PdaTicketExtraData(int departureBusStopId, int destinationBusStopId,
			long timeIssued, long timeDeparture, int rideInstanceId,
			int rideId, int routeId) {
		this.departureBusStopId = departureBusStopId;
		this.destinationBusStopId = destinationBusStopId;
		this.timeIssued = timeIssued;
		this.timeDeparture = timeDeparture;
		this.rideInstanceId = rideInstanceId;
		this.rideId = rideId;
		this.routeId = routeId;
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
