package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.myserialization.base.MyHashtable;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Class that represents a list of PdaTicketPrice objects.
 */
public class PdaTicketPriceList implements MySerializable {

  /** Cached Class object for PdaTicketPrice. */
  static Class pdaTicketPriceClass;

  /** An invalid instance of PdaTicketPriceList. */
	public static PdaTicketPriceList invalidPrices;
  static {
    // This instance has no list, so add, size and elementAt throw NullPointerException on it.
    invalidPrices = new PdaTicketPriceList();
    invalidPrices.valid = false;
  }

  /** False only for the invalid instance or when restored as invalid. */
  private boolean valid;
  /** A Hashtable that can provide a PdaTicketPrice given a PdaTicketPrice constructed
   * using only the appropriate departure and destination bus stop ids. */
  private MyHashtable priceMap;

  /** Serializable object that holds the elements of a PdaTicketPriceList. */
	private MySerializableList ticketPriceList;

  /** Default constructor for use by the serialization mechanism. */
	public PdaTicketPriceList() {
    valid = true;
    // The lookup map stays null until updateMap is called.
    priceMap = null;
	}

  public PdaTicketPriceList(MySerializableList ticketPriceList) {
    valid = true;
    priceMap = null;
    this.ticketPriceList = ticketPriceList;
  }

  public boolean isValid() {
    return valid;
  }

  public void add(PdaTicketPrice price) {
    ticketPriceList.add(price);
  }

  public int size() {
    return ticketPriceList.size();
  }

  public PdaTicketPrice elementAt(int i) {
    return (PdaTicketPrice)ticketPriceList.elementAt(i);
  }

  /** Fills the given empty hashtable with the prices of the list and uses it as the lookup map. */
  public void updateMap(MyHashtable emptyHashtable) {
    priceMap = emptyHashtable;
    for (int x=0; x<ticketPriceList.size(); x++) {
      PdaTicketPrice priceX = (PdaTicketPrice)ticketPriceList.elementAt(x);
      // Stored prices are changed in place, so the list itself holds the adjusted entries
      // afterwards.
      priceX.makeSureDepartureIdIsHigherThanDestinationId();
      priceMap.put(priceX, priceX);
    }
  }

  /** This method needs to be called after making sure that the map is updated. */
  public PdaTicketPrice getTicketPrice(int departureBusStopId, int destinationBusStopId, boolean returnNullIfNotFound) {
    //Create a new price with 0 fares as a key for the internal map.
    PdaTicketPrice priceKey = new PdaTicketPrice(departureBusStopId, destinationBusStopId, 0f,0f,0f,0f);
    // The key is adjusted the same way as the entries put by updateMap, so key and entries agree.
    priceKey.makeSureDepartureIdIsHigherThanDestinationId();
    // priceMap is null until updateMap runs, and restore never rebuilds it.
    PdaTicketPrice price = (PdaTicketPrice)priceMap.get(priceKey);
    if (price==null) {
      if (returnNullIfNotFound) {
        price = null;
      }
      else {
        // Placeholder with every fare at 0.02 when the pair is unknown.
        price = new PdaTicketPrice(departureBusStopId, destinationBusStopId, 0.02f,0.02f,0.02f,0.02f);
      }
    }

    return price;
  }

  /**
   * Rounds up to the next tenth, e.g. 1.23 gives 12.3, ceiled to 13, so 1.3; a negative value
   * rounds toward zero, so -1.23 gives -1.2.
   */
  public static float ceilToTenCents(float price) {
    return (float)Math.ceil(price*10.0f)/10.0f;
  }

  public void restore(MySerializator serializator) throws MySerializatorException {
    valid = serializator.restoreBoolean();
    if (valid) {
      // Resolved once and cached in a static field.
      if (pdaTicketPriceClass==null) {
        try {
          pdaTicketPriceClass = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketPrice");
        }
        catch (ClassNotFoundException ex) {
          Error error = new NoClassDefFoundError(ex.getMessage());
          throw error;
        }
      }
      ticketPriceList = (MySerializableList)serializator.restoreList(pdaTicketPriceClass);
    }
  }

  public void store(MySerializator serializator) throws MySerializatorException {
    // The valid flag goes first and the list only when valid; restore reads them in the same
    // order.
    serializator.storeBoolean(valid);
    if (valid) {
      serializator.storeMySerializable(ticketPriceList);
    }
  }

}
