/*
 * Callback for a reader when a card is removed or read.
 */
package gr.cyralix.ktel.common.io.rfid;

public interface KtelCardReaderListener {

	void cardRemoved();

	void cardRead(KtelCardCommunicator cc);

}
