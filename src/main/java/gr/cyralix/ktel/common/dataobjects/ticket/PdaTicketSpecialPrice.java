package gr.cyralix.ktel.common.dataobjects.ticket;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;
import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketPrice;

import net.norbedor.mydbtools.communicator.MyResultSetRowMap;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Class that represents the prices of Tickets for a specific
 * departure-destination combination of bus stops that the PDA
 * can sell Tickets for.
 */
public class PdaTicketSpecialPrice implements MySerializable {

  /** The default table name for this class. */
  public static String defaultTableName = "ticket_price_special";

  /** The properties object associated with this price. */
  private MySerializableProperties properties;
	/** The departure bus stop. */
	private int departureBusStopId;
	/** The destination bus stop. */
	private int destinationBusStopId;

  /** The price for tickets of category 1. */
  private float price1;
  /** The price for tickets of category 2. */
  private float price2;
  /** The price for tickets of category 3. */
  private float price3;
  /** The price for tickets of category 4. */
  private float price4;
  /** The return price for tickets of category 1. */
  private float returnPrice1;
  /** The return price for tickets of category 2. */
  private float returnPrice2;
  /** The return price for tickets of category 3. */
  private float returnPrice3;
  /** The return price for tickets of category 4. */
  private float returnPrice4;

	/**
	 * Leaves properties null, so equals and hashCode throw until restore or another constructor
	 * sets it.
	 */
	public PdaTicketSpecialPrice() {
	}

  public PdaTicketSpecialPrice(MySerializableProperties properties, int departureBusStopId, int destinationBusStopId,
                        float price1, float price2, float price3, float price4,
                        float returnPrice1, float returnPrice2, float returnPrice3, float returnPrice4) {
    this.properties = properties;
    this.departureBusStopId = departureBusStopId;
    this.destinationBusStopId = destinationBusStopId;
    this.price1 = price1;
    this.price2 = price2;
    this.price3 = price3;
    this.price4 = price4;
    this.returnPrice1 = returnPrice1;
    this.returnPrice2 = returnPrice2;
    this.returnPrice3 = returnPrice3;
    this.returnPrice4 = returnPrice4;
  }

  /** Constructor to be used with the result of a query. **/
  public PdaTicketSpecialPrice(MyResultSetRowMap resultMap) {
    // Database doubles are narrowed to float and may lose precision; each row gets a new
    // properties object.
    this(new MySerializableProperties(), resultMap.getInt("departureBusStopId"),resultMap.getInt("destinationBusStopId"),
          (float)resultMap.getDouble("price1"), (float)resultMap.getDouble("price2"),(float)resultMap.getDouble("price3"),(float)resultMap.getDouble("price4"),
          (float)resultMap.getDouble("returnPrice1"), (float)resultMap.getDouble("returnPrice2"),(float)resultMap.getDouble("returnPrice3"),(float)resultMap.getDouble("returnPrice4"));
  }

  /**
   * Fields are read in exactly the order store writes them; changing one side breaks the other.
   */
  public void restore(MySerializator serializator) throws MySerializatorException {
    properties = (MySerializableProperties)serializator.restoreKnownObject(MySerializableProperties.class);
    departureBusStopId = serializator.restoreInt();
    destinationBusStopId = serializator.restoreInt();
    price1 = serializator.restoreFloat();
    price2 = serializator.restoreFloat();
    price3 = serializator.restoreFloat();
    price4 = serializator.restoreFloat();
    returnPrice1 = serializator.restoreFloat();
    returnPrice2 = serializator.restoreFloat();
    returnPrice3 = serializator.restoreFloat();
    returnPrice4 = serializator.restoreFloat();
  }
  
  public void store(MySerializator serializator) throws MySerializatorException {
    serializator.storeMySerializable(properties);
    serializator.storeInt(departureBusStopId);
    serializator.storeInt(destinationBusStopId);
    serializator.storeFloat(price1);
    serializator.storeFloat(price2);
    serializator.storeFloat(price3);
    serializator.storeFloat(price4);
    serializator.storeFloat(returnPrice1);
    serializator.storeFloat(returnPrice2);
    serializator.storeFloat(returnPrice3);
    serializator.storeFloat(returnPrice4);
  }



  public MySerializableProperties getProperties() {
    return properties;
  }

  public int getDepartureBusStopId() {
    return departureBusStopId;
  }

  public int getDestinationBusStopId() {
    return destinationBusStopId;
  }

  public boolean isValid() {
    // Only a category 1 fare above 0.1 counts as valid, so a 0.02 placeholder fare is invalid.
    return getPrice1() > 0.1f;
  }

  /** Matches on the bus stops only; the requested properties are ignored. */
  public boolean matches(MySerializableProperties requestedProperties, int requestedDepartureBusStopId, int requestedDestinationBusStopId) {
    // Unlike equals, properties take no part in matching, so entries differing only in properties
    // both match.
    return (departureBusStopId == requestedDepartureBusStopId && destinationBusStopId == requestedDestinationBusStopId);
  }

  public PdaTicketPrice getAsPdaTicketPrice() {
    // One-way fares for categories 1 to 4.
    return new PdaTicketPrice(departureBusStopId,destinationBusStopId,price1,price2,price3,price4);
  }

  public PdaTicketPrice getAsPdaTicketReturnPrice() {
    // Return fares for categories 1 to 4, with the same stop pair.
    return new PdaTicketPrice(departureBusStopId,destinationBusStopId,returnPrice1,returnPrice2,returnPrice3,returnPrice4);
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

  public float getReturnPrice1() {
    return returnPrice1;
  }

  public float getReturnPrice2() {
    return returnPrice2;
  }

  public float getReturnPrice3() {
    return returnPrice3;
  }

  public float getReturnPrice4() {
    return returnPrice4;
  }

  public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof PdaTicketSpecialPrice) {
			PdaTicketSpecialPrice ticketPrice = (PdaTicketSpecialPrice)obj;
			// Fares are not compared, so two entries differing only in price are equal; null
			// properties on either side throw.
			if (ticketPrice.properties.equals(properties) && ticketPrice.departureBusStopId==departureBusStopId && ticketPrice.destinationBusStopId==destinationBusStopId) {
				result = true;
			}
		}
		return result;
	}

  public int hashCode() {
		// Uses the same fields as equals. Departure 12 and destination 34 give 12034 plus the
		// properties hash; when destination can reach 1000, pairs collide, e.g. (1, 1000) and (2,
		// 0) both give 2000.
		return properties.hashCode() + departureBusStopId*1000 + destinationBusStopId;
	}

}
