/*
 * Wraps a serializable list of tickets together with a validity flag. store writes the flag first
 * and the list only when the flag is true, and restore reads them back in the same order, so an
 * invalid list costs a single boolean in the stream.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.ticket;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketList implements MySerializable {

	/**
	 * One shared instance that stands for an invalid result; since it is mutable and static,
	 * anything that changes it changes it for every user.
	 */
	public static PdaTicketList invalidList = new PdaTicketList();
	static {
		invalidList.valid = false;
	}
	
	protected boolean valid = true;
	/**
	 * Stays null after the no-argument constructor until restore reads a valid list, so add, size
	 * and elementAt need a list set first.
	 */
	protected MySerializableList list;
	
	public PdaTicketList() {
		this.valid = true;
	}
	
	public PdaTicketList(MySerializableList list) {
		this.valid = true;
		this.list = list;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void add(DbPdaTicket ticket) {
		list.add(ticket);
	}

	public int size() {
		return list.size();
	}

	public DbPdaTicket elementAt(int position) {
		// The cast assumes every element is a DbPdaTicket, which holds for lists filled through
		// add or restored with DbPdaTicket as the element class.
		return (DbPdaTicket) list.elementAt(position);
	}

	@Override
	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.valid = serializator.restoreBoolean();
		if (this.valid) {
			this.list = serializator.restoreList(DbPdaTicket.class);
		}
	}

	@Override
	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeBoolean(this.valid);
		if (this.valid) {
			serializator.storeMySerializable(list);
		}
	}

}
