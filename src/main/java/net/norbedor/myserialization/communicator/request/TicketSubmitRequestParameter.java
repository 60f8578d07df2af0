/*
 * Login parameter that also carries a PdaTicket, written after the credentials with
 * storeMySerializable. On restore the ticket class is looked up by name once and kept in a static
 * field. That class is then passed to restoreMySerializable so the reader can build the ticket
 * object.
 */
package net.norbedor.myserialization.communicator.request;

import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class TicketSubmitRequestParameter extends CommonRequestParameter {

  static Class cachedTicketClass;

  private PdaTicket  ticket;

  public TicketSubmitRequestParameter() {
  }

  public TicketSubmitRequestParameter(String loginName, byte[] password, PdaTicket ticket) {
    super(loginName, password);
    this.ticket = ticket;
  }

  public void restore(MySerializator ois) throws MySerializatorException {
    super.restore(ois);
    Class ticketClass = cachedTicketClass;
    // The lookup runs only while the cached class is null, which is normally the first restore. A
    // missing class is rethrown as NoClassDefFoundError, an Error that the MySerializatorException
    // signature need not declare.
    if (ticketClass == null) {
      try {
        ticketClass = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }      
      cachedTicketClass = ticketClass;
    }    
    ticket = (PdaTicket) ois.restoreMySerializable(ticketClass);
  }

  public void store(MySerializator oos) throws MySerializatorException {
    super.store(oos);
    oos.storeMySerializable(ticket);
  }

  public PdaTicket getTicket() {
    return ticket;
  }

}
