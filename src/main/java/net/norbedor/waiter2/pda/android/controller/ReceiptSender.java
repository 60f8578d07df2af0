/*
 * Builds cash-register receipts from order notes or bills and uploads them. The restaurant's
 * receipt-on-bill flag picks the source: false lets createReceipt(OrderNote) act, and true lets
 * createReceipt(OrderBill) act. Both also need a cash register path and the active flag in
 * preferences. Receipts wait in an in-memory queue, numbered from a preferences counter, and
 * sendReceipts sends them in order according to the register type, stopping at the first failure.
 * An empty register path empties the queue whenever it is checked.
 */
package net.norbedor.waiter2.pda.android.controller;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderBill;
import net.norbedor.waiter2.common.dataobjects.OrderNote;
import net.norbedor.waiter2.common.dataobjects.Receipt;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.ditron.DitronEcr;
import net.norbedor.waiter2.pda.android.Waiter2Preferences;
import net.norbedor.waiter2.pda.android.smb.SmbCommunicator;

public class ReceiptSender {

	private Waiter2AndroidController controller;

	private MyAndroidLogger logger;

	/**
	 * Held only in memory; nothing in this class writes queued receipts to storage.
	 */
	private List<Receipt> receiptQueue;

	private Waiter2AndroidControllerState state;

	public ReceiptSender(Waiter2AndroidController controller,
			MyAndroidLogger logger, Waiter2AndroidControllerState state) {
		this.controller = controller;
		this.logger = logger;
		this.state = state;
		receiptQueue = new Vector<Receipt>();
	}

	/**
	 * Besides answering, this drops every queued receipt when no register path is set, so each
	 * caller that checks also empties the queue.
	 */
	private boolean checkIfWeSend() {
		boolean ret;
		if(state.getRestaurant().getCashRegisterPath().length()==0){
			// send only if there is a cash register set
			ret = false;
			receiptQueue.clear();
		}else{
			ret = true;
		}
		return ret;
	}

	private boolean checkIfWeCreateNew() {
		// Sending needs only a path, while creating also needs the active flag, so receipts
		// already queued can still be sent after the flag is turned off.
		return checkIfWeSend()
				&& controller.getApplication().getPreferences()
						.getCashRegisterIsActive();
	}
	
	public void createReceipt(OrderNote orderNote) {
		if (checkIfWeCreateNew()&&!state.getRestaurant().getCashRegisterReceiptOnBill()) {
			// initialize receipt

			if (Receipt.createsReceipt(orderNote)) {
				// An id is taken only when Receipt.createsReceipt accepts the note, so rejected
				// notes use up no ids.
				long id = generateReceiptId();
				String ypodiastoli = controller.getState().getRestaurant()
						.getCashRegisterYpodiastoli();
				Receipt receipt = new Receipt(id, orderNote, ypodiastoli);
				receiptQueue.add(receipt);
			}
		}
	}

	public void createReceipt(OrderBill orderBill) {
		if (checkIfWeCreateNew()&&state.getRestaurant().getCashRegisterReceiptOnBill()) {
			
			if (Receipt.createsReceipt(orderBill)) {
				long id = generateReceiptId();
				String ypodiastoli = controller.getState().getRestaurant()
						.getCashRegisterYpodiastoli();
				Receipt receipt = new Receipt(id, orderBill, ypodiastoli);
				receiptQueue.add(receipt);
			}
		}
	}
	
	// generates the id for the new receipt
	private long generateReceiptId() {
		Waiter2Preferences preferences = controller.getApplication()
				.getPreferences();
		// Same counter pattern as the note numbers: a stored 7 returns 7 and leaves 8.
		long latestId = preferences.getNextReceiptId();
		preferences.setNextReceiptId(latestId+1);
		return latestId;
	}

	public List<Order> getOrdersWithReceiptsToBeSent() {
		List<Order> orders;
		// The check can clear the queue as a side effect, and in that case an empty list is
		// returned.
		if (checkIfWeSend() && this.receiptQueue.size() != 0) {
			orders = new ArrayList<Order>();
			for (Receipt receipt : this.receiptQueue) {
				orders.add(receipt.getOrder());
			}
		} else {
			orders = new ArrayList<Order>(0);
		}
		return orders;
	}

	public void sendReceipts() {

		if (checkIfWeSend()) {
			int initialQueueSize = this.receiptQueue.size();
			if (initialQueueSize != 0) {
				boolean wifi = controller.getApplication().getWifiStatus();
				if (wifi) {
					Restaurant restaurant = state.getRestaurant();
					String SmbPath = restaurant.getCashRegisterPath();
					String terminalName = this.controller.getTerminalName();
					int registerType = state.getRestaurant().getCashRegisterTypeId();
					// Receipts are sent head first, keeping their order. One is removed only after
					// its send completes without throwing.
					while (!this.receiptQueue.isEmpty()) {
						// Send the first receipt in the queue
						Receipt first = this.receiptQueue.get(0);
						logger.timeMark("before sending receipt");
						boolean success;
						try {
							if(registerType == Receipt.CASH_REGISTER_DITRON_ECR){
								// Sends a cancel, then the products, then a close. The connection
								// is closed in finally, even if one of these steps throws.
								DitronEcr ecr = new DitronEcr(SmbPath, 1470);
								ecr.connect();
								try {
									ecr.sendCancelReceipt();
									first.addProductsToDitronEcr(ecr, restaurant);
									ecr.sendCloseReceipt();
								} finally {
									ecr.close();
								}
								success = true;
							
						   }else if(registerType == Receipt.CASH_REGISTER_FISCAL_RETAIL_PROCESSOR){
							   SmbCommunicator com = new SmbCommunicator(
										SmbPath);
								com.upload(first.getFilenameWithoutExtension(terminalName),
										"txt", "tmp", first.getText(true,restaurant));
								success = true;

						   }else{
							   SmbCommunicator com = new SmbCommunicator(
										SmbPath);
								com.upload(first.getFilenameWithoutExtension(terminalName),
										"txt", "tmp", first.getText(false,restaurant));
								success = true;

						   }
						} catch (Throwable t) {
							logger.error("Error sending receipt", t);
							success = false;
						}
						logger.timeMark("after sending receipt");
						controller.logMemoryInfo();
						if (!success) {
							break;
						} else {
							this.receiptQueue.remove(first);
						}
					}
					initialQueueSize = this.receiptQueue.size();
					if (initialQueueSize > 0) {
						logger.debug(this.receiptQueue.size()
								+ " receipts failed to be sent");
					}
				} else {
					logger.debug("send " + initialQueueSize
							+ " receipts requested with wifi not connected");
				}
			}
		}

	}

}
