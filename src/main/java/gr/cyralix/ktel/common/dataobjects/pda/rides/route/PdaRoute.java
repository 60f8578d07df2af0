/*
 * Holds one route as an id, name, code and an ordered list of PdaRouteBusStop entries, and writes
 * or reads them through MySerializator. restore must read fields in the same order store writes
 * them: id, name, code, then the stop list.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides.route;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaRoute implements MySerializable {
	/**
	 * Caches the PdaRouteBusStop Class object after the first restore so later restores skip the
	 * Class.forName lookup; it is shared by every PdaRoute.
	 */
	static Class busStopClass;

	private int id;
	private String name;
	private String code;
	private MySerializableList busStops;

	public PdaRoute() {
	}

	public PdaRoute(int id, String name, String code, MySerializableList busStops) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.busStops = busStops;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() {
		return this.code;
	}

	public MySerializableList getBusStops() {
		return this.busStops;
	}

	/**
	 * Throws NullPointerException when busStops is null, as after the no-argument constructor
	 * before any restore.
	 */
	public int getBusStopsNumber() {
		return this.busStops.size();
	}

	/**
	 * The cast throws ClassCastException if the list holds anything other than a PdaRouteBusStop
	 * at that index.
	 */
	public PdaRouteBusStop getBusStop(int index) {
		return (PdaRouteBusStop) this.busStops.elementAt(index);
	}

	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.id = serializator.restoreInt();
		this.name = serializator.restoreString();
		this.code = serializator.restoreString();

		Class busStopClassRef = busStopClass;
		if (busStopClassRef == null) {
			try {
				busStopClassRef = Class
						.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop");
			} catch (ClassNotFoundException cnf) {
				// A missing class surfaces as an Error, not a MySerializatorException, so callers
				// catching only the declared exception will not catch it.
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			busStopClass = busStopClassRef;
		}

		this.busStops = serializator.restoreList(busStopClassRef);
	}

	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeInt(this.id);
		serializator.storeString(this.name);
		serializator.storeString(this.code);

		serializator.storeMySerializable(this.busStops);
	}

	public String toString() {
		return this.name;
	}
}
