/*
 * Pairs a PdaTicket with date and time strings and an incorrect-data flag, and reads and writes
 * them through the serializator. The ticket is always written first, and the date, time and flag
 * follow only when that ticket reports itself valid, so restore must read the ticket before it can
 * know whether they exist.
 */
package gr.cyralix.ktel.common.dataobjects.pda.ticket;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketWrapper implements MySerializable {

  public static PdaTicketWrapper invalidTicketWrapper = new PdaTicketWrapper(PdaTicket.invalidTicket, "","");

  private PdaTicket ticket;
  private String date;
  private String time;
  private boolean incorrectData;
  /**
   * Class for PdaTicket, looked up by name on the first restore and reused afterwards.
   */
  static Class pdaTicketClass;

  public PdaTicketWrapper() {
    incorrectData = false;
  }

  public PdaTicketWrapper(PdaTicket ticket, String date, String time) {
    this.ticket = ticket;
    this.date = date;
    this.time = time;
    incorrectData = false;
  }

  public PdaTicketWrapper(PdaTicket ticket, String date, String time, boolean incorrectData) {
    this(ticket,date,time);
    this.incorrectData = incorrectData;
  }

  public void restore(MySerializator serializator) throws MySerializatorException {
    if (pdaTicketClass==null) {
      try {
        pdaTicketClass = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket");
      }
      catch (ClassNotFoundException ex) {
        // Rethrown as an Error because restore may only declare MySerializatorException.
        Error error = new NoClassDefFoundError(ex.getMessage());
        throw error;
      }
    }
    ticket = (PdaTicket)serializator.restoreMySerializable(pdaTicketClass);

    // Mirrors store; after the default constructor, an invalid ticket leaves date and time null
    // and the flag false.
    if (ticket.isValid()) {
      date = serializator.restoreString();
      time = serializator.restoreString();
      incorrectData = serializator.restoreBoolean();
    }
  }

  public void store(MySerializator serializator) throws MySerializatorException {
    serializator.storeMySerializable(ticket);
    if (ticket.isValid()) {
      serializator.storeString(date);
      serializator.storeString(time);
      serializator.storeBoolean(incorrectData);
    }
  }

  public boolean isValid() {
    // Needs a ticket, which a default-constructed wrapper lacks until restore has run.
    return ticket.isValid();
  }

  public boolean isIncorrectData() {
    return incorrectData;
  }

  public PdaTicket getTicket() {
    return ticket;
  }

  public String getDate() {
    return date;
  }

  public String getTime() {
    return time;
  }
}
