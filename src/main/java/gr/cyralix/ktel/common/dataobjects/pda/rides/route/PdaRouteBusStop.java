/*
 * Describes one stop on a route by point id, name and float latitude and longitude, and serializes
 * those four fields in that fixed order. Equality and hashing use only the point id, so two stops
 * with different names or coordinates but the same id count as the same stop in lists and hash
 * sets.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides.route;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaRouteBusStop implements MySerializable {
	/**
	 * Shared sentinel with point id -1; any stop whose point id is -1 compares equal to it.
	 */
	public static PdaRouteBusStop nowhere = new PdaRouteBusStop(-1, "Nowhere",
			0, 0);

	private int pointId;
	private String name;
	private float lat;
	private float lon;

	public PdaRouteBusStop() {
	}

	public PdaRouteBusStop(int pointId, String name, float lat, float lon) {
		this.pointId = pointId;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.pointId = serializator.restoreInt();
		this.name = serializator.restoreString();
		this.lat = serializator.restoreFloat();
		this.lon = serializator.restoreFloat();
	}

	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeInt(this.pointId);
		serializator.storeString(this.name);
		serializator.storeFloat(this.lat);
		serializator.storeFloat(this.lon);
	}

	public int getPointId() {
		return this.pointId;
	}

	public String getName() {
		return this.name;
	}

	public float getLat() {
		return this.lat;
	}

	public float getLon() {
		return this.lon;
	}

	public String toString() {
		return this.name;
	}

	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof PdaRouteBusStop) {
			PdaRouteBusStop other = (PdaRouteBusStop) obj;
			if (other.getPointId() == this.getPointId()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Agrees with equals because both depend only on the point id.
	 */
	public int hashCode() {
		return this.getPointId();
	}
}
