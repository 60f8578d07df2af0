package gr.cyralix.ktel.common.dataobjects.ticket;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Class that represents a list of PdaTicketSpecialPrice objects.
 */
public class PdaTicketSpecialPriceList implements MySerializable {

  /** An invalid instance of PdaTicketSpecialPriceList. */
	public static PdaTicketSpecialPriceList invalidPrices;
  static {
    // This instance has no list, so add, size and elementAt throw NullPointerException on it.
    invalidPrices = new PdaTicketSpecialPriceList();
    invalidPrices.valid = false;
  }

  /** False only for the invalid instance or when restored as invalid. */
  private boolean valid;

  /** Serializable object that holds the elements of a PdaTicketSpecialPriceList. */
	private MySerializableList ticketPriceList;

  /** Default constructor for use by the serialization mechanism. */
	public PdaTicketSpecialPriceList() {
    // The list stays null until restore or the list constructor sets it.
    valid = true;
	}

  public PdaTicketSpecialPriceList(MySerializableList ticketPriceList) {
    valid = true;
    this.ticketPriceList = ticketPriceList;
  }

  public boolean isValid() {
    return valid;
  }

  public void add(PdaTicketSpecialPrice price) {
    ticketPriceList.add(price);
  }

  public int size() {
    return ticketPriceList.size();
  }

  public PdaTicketSpecialPrice elementAt(int i) {
    return (PdaTicketSpecialPrice)ticketPriceList.elementAt(i);
  }

  /** Returns the first matching special price, or null if none matches. */
  public PdaTicketSpecialPrice getTicketSpecialPrice(MySerializableProperties requestedProperties, int departureBusStopId, int destinationBusStopId) {
    // Linear scan where the first match wins, so a later entry with the same stops is never
    // returned.
    for (int x=0; x<ticketPriceList.size(); x++) {
      PdaTicketSpecialPrice specialPriceX = (PdaTicketSpecialPrice)ticketPriceList.elementAt(x);
      if (specialPriceX.matches(requestedProperties,departureBusStopId,destinationBusStopId)) {
        return specialPriceX;
      }
    }
    return null;
  }

  public void restore(MySerializator serializator) throws MySerializatorException {
    // An invalid flag leaves the current list as it was.
    valid = serializator.restoreBoolean();
    if (valid) {
      ticketPriceList = (MySerializableList)serializator.restoreList(PdaTicketSpecialPrice.class);
    }
  }

  public void store(MySerializator serializator) throws MySerializatorException {
    serializator.storeBoolean(valid);
    if (valid) {
      serializator.storeMySerializable(ticketPriceList);
    }
  }

}
