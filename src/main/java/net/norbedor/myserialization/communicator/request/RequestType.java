/*
 * Wraps an int request id as a MySerializable and declares the known request ids as public static
 * constants, grouped by client kind. The groups are PDA in 1xx, car PC in 2xx, booking and parcel
 * terminals in 5xx, task manager in 6xx and card wallet in 7xx, plus further car PC and task
 * manager entries in 10xxx and 11xxx. Only the id crosses the wire, as one int. Both equals and
 * hashCode use the id alone, so an instance read by restore matches the constant with the same
 * number through equals, though not through ==.
 */
package net.norbedor.myserialization.communicator.request;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class RequestType implements MySerializable {

  // PDA requests, start with '1'
  public static RequestType unknownRequest                             = new RequestType(0);
  /**
   * unknownRequest above uses id 0, which is also what the no-argument constructor sets. A fresh
   * RequestType therefore equals unknownRequest until restore replaces its id.
   */
  public static RequestType pdaLoginVerificationReq                    = new RequestType(101);
  public static RequestType pdaTicketRideListReq                       = new RequestType(111);
  public static RequestType pdaTicketPricesReq                         = new RequestType(112);
  public static RequestType pdaGpsCoordsReq                            = new RequestType(113);
  public static RequestType pdaTicketReportReq                         = new RequestType(114);
  public static RequestType pdaTicketRouteReq                          = new RequestType(115);
  public static RequestType pdaTicketReturnPricesReq                   = new RequestType(116);
  public static RequestType pdaParcelReportReq                         = new RequestType(117);
  public static RequestType pdaTicketSubmition                         = new RequestType(121);
  public static RequestType pdaParcelSubmition                         = new RequestType(122);
  public static RequestType pdaPanicNotification                       = new RequestType(131);
  public static RequestType powerOffNotification                       = new RequestType(141);
  public static RequestType pdaFileUpdateReq                           = new RequestType(151);
  public static RequestType pdaTicketLogReq                            = new RequestType(161);
  public static RequestType pdaParcelLogReq                            = new RequestType(162);

  
  // Car PC
  public static RequestType carpcPersonnelReq                          = new RequestType(211);
  public static RequestType carpcRoutesReq                             = new RequestType(212);
  public static RequestType carpcRidesReq                              = new RequestType(213);
  public static RequestType carpcTicketPricesReq                       = new RequestType(214);
  public static RequestType carpcTicketReturnPricesReq                 = new RequestType(215);
  public static RequestType carpcFileUpdateReq                         = new RequestType(216);
  public static RequestType carpcCurrentTimeReq                        = new RequestType(217);
  public static RequestType carpcTicketsSubmition                      = new RequestType(221);
  public static RequestType carpcGpsCoordsSubmition                    = new RequestType(222);
  public static RequestType carpcTemperaturesSubmition                 = new RequestType(223);
  public static RequestType carpcParcelsSubmition                      = new RequestType(224);
  public static RequestType carpcPanicNotification                     = new RequestType(231);

  // Callisto
  // CarPC
  public static RequestType callistoCarpcDriverReq                     = new RequestType(10211);
  /**
   * Most ids in this group are a car PC id plus 10000, such as 10213 here next to 213 for
   * carpcRidesReq.
   */
  public static RequestType callistoCarpcOrderReq                      = new RequestType(10213);
  /**
   * These two are Integer values 1 and 2, not RequestType instances, so store never writes them.
   * Each is a separate Integer object, so compare them with equals rather than ==.
   */
  public static Integer     callistoCarpcOrderReqPerVehicle            = new Integer(1);
  public static Integer     callistoCarpcOrderReqPerDriver             = new Integer(2);
  /**
   * This reuses id 222 of carpcGpsCoordsSubmition, so the two constants are equal, hash alike and
   * produce the same int on the wire. A receiver cannot tell them apart.
   */
  public static RequestType callistoCarpcGpsCoordsSubmition             = new RequestType(222);
  public static RequestType callistoCarpcDriverEventSubmition           = new RequestType(10224);
  public static RequestType callistoCarpcOrderItemPickupFeedbackSubmition = new RequestType(10225);
  public static RequestType callistoCarpcLogSubmition                   = new RequestType(10226);
  public static RequestType callistoCarpcSendMessageReq                 = new RequestType(10232);
  public static RequestType callistoCarpcPrintTicketReq                 = new RequestType(10233);
  // Taskmanager
  public static RequestType callistoTaskmanagerSaveReq                  = new RequestType(11221);

                                                                        
  // BookingTerminal requests, start with '5'
  public static RequestType bookingTerminalStationsReq                 = new RequestType(501);
  public static RequestType bookingTerminalRoutesReq                   = new RequestType(502);
  public static RequestType bookingTerminalPricesReq                   = new RequestType(503);
  public static RequestType bookingTerminalReturnPricesReq             = new RequestType(504);
  public static RequestType bookingTerminalSpecialPricesReq            = new RequestType(505);
  public static RequestType bookingTerminalVehiclesReq                 = new RequestType(506);
  public static RequestType bookingTerminalStationDeparturesReq        = new RequestType(511);
  public static RequestType bookingTerminalRouteDeparturesReq          = new RequestType(512);
  public static RequestType bookingTerminalBookSeatReq                 = new RequestType(531);
  public static RequestType bookingTerminalIssueTicketReq              = new RequestType(532);
  public static RequestType bookingTerminalAssignSeatToOpenTicketReq   = new RequestType(533);
  public static RequestType bookingTerminalCheckTicketReq              = new RequestType(534);
  public static RequestType bookingTerminalIssueNewTicketReq           = new RequestType(535);
  public static RequestType bookingTerminalLoginVerificationReq        = new RequestType(541);
  /**
   * The two _DEPRECATED constants still hold ids 551 and 552. A new constant given either id would
   * compare equal to them.
   */
  public static RequestType bookingTerminalTicketTimestampReq_DEPRECATED = new RequestType(551);
  public static RequestType bookingTerminalTicketReportReq_DEPRECATED    = new RequestType(552);
  public static RequestType bookingTerminalIssuesReq                   = new RequestType(554);
  public static RequestType bookingTerminalReportReq                   = new RequestType(555);
  public static RequestType bookingTerminalRideReportReq               = new RequestType(561);
  public static RequestType bookingTerminalCancelSeatReq               = new RequestType(562);
  public static RequestType bookingTerminalChangeTicketDataSearchReq   = new RequestType(563);
  public static RequestType bookingTerminalChangeTicketDataReq           = new RequestType(564);
  /**
   * Parcel terminal requests take 571 to 574 inside the 5xx range of the booking terminal group.
   */
  public static RequestType parcelTerminalAllDestinationsReq           = new RequestType(571);
  public static RequestType parcelTerminalIssueParcelReq               = new RequestType(572);
  public static RequestType parcelTerminalSearchParcelReq              = new RequestType(573);
  public static RequestType parcelTerminalChangeParcelReq              = new RequestType(574);
  
  // TaskManager requests, start with '6'
  public static RequestType taskManagerSaveDailyDutyListReq            = new RequestType(601);
  public static RequestType taskManagerGetDailyDutyListsReq            = new RequestType(602);
  public static RequestType taskManagerGetAllDefaultVehicleDriverPairsReq = new RequestType(603);
  public static RequestType taskManagerLoadSeasonsReq                  = new RequestType(604);
  public static RequestType taskManagerSaveMultipleDailyDutyListsReq = new RequestType(605); 
  // CardWallet, 7
  public static RequestType cardWalletCreditReq                        = new RequestType(701);
  
  
  /**
   * This is the only state. Any int is accepted, including negative values, and nothing ties it to
   * the constants above.
   */
  private int               id;

  public RequestType() {
    this.id = 0;
  }

  public RequestType(int id) {
    this.id = id;

  }

  /**
   * Overwrites the receiver's id. Reading into one of the shared constants would change that
   * constant for every user, so restore into a fresh instance.
   */
  public void restore(MySerializator ois) throws MySerializatorException {
    id = ois.restoreInt();
  }

  public void store(MySerializator oos) throws MySerializatorException {
    oos.storeInt(id);
  }

  /**
   * For example, pdaTicketRouteReq prints as RequestType(115).
   */
  public String toString() {
    return "RequestType(" + id + ")";
  }

  /**
   * Because of the instanceof check, a subclass instance with the same id is also equal. hashCode
   * returns the id, so equal objects always hash alike, as HashMap and HashSet need.
   */
  public boolean equals(Object o) {
    return o instanceof RequestType && ((RequestType) o).id == id;
  }

  public int hashCode() {
    return id;
  }

}
