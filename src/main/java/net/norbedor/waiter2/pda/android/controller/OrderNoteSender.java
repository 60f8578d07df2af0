/*
 * Turns each saved order edit into an order note, queues the note per producer, and prints queued
 * notes on those producers' printers when Wi-Fi is up. storeSelectedOrderAndCreateNote takes the
 * selected order from the shared state and compares it with the stored copy. It writes the order
 * to the database and, when the note generator yields a note, numbers it from the preferences
 * counter and also hands it to ReceiptSender. The queue map is restored from a private app file at
 * construction, rewritten around each send, and emptied by clearNotes. A note whose ticket throws
 * while printing is written to its own file on external storage and dropped from the queue.
 */
package net.norbedor.waiter2.pda.android.controller;

import android.content.Context;
import android.os.Environment;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderNote;
import net.norbedor.waiter2.common.dataobjects.OrderNoteGenerator;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.pda.android.Waiter2Preferences;
import net.norbedor.waiter2.pda.android.printer.BitmapPrinterFactory;
import net.norbedor.waiter2.pda.android.printer.OrderNoteTicketToPrint;
import net.norbedor.waiter2.pda.android.printer.TicketToPrintException;

public class OrderNoteSender{
	
	/**
	 * Private app file holding the serialized queue: a producer count, then for each producer the
	 * producer itself, its note count and its notes.
	 */
	private static final String NOTES_STORAGE_FILENAME = "waiter2_notes.data";
	private Waiter2AndroidController controller;
	private ReceiptSender receiptSender;
	private MyAndroidLogger logger;
	private Waiter2AndroidControllerState state;
	private DataBaseHelper dataBaseHelper;
	/**
	 * Lookups go through Producer's equals and hashCode, so a producer from the license or
	 * restaurant list finds its queue only if it equals the restored or stored key.
	 */
	private Map<Producer,List<OrderNote>> noteQueuePerProducer; // which notes to each producer?
	public OrderNoteSender(Waiter2AndroidController controller,
			ReceiptSender receiptSender,
			MyAndroidLogger logger, Waiter2AndroidControllerState state, DataBaseHelper dataBaseHelper) {
		this.controller = controller;
		this.receiptSender = receiptSender;
		this.logger = logger;
		this.state = state;
		this.dataBaseHelper = dataBaseHelper;
		// Restoring runs in the constructor, so the controller's application must already be
		// usable here; a restore failure gives an empty queue, not an exception.
		noteQueuePerProducer = restoreNotes();
	}

	public void storeSelectedOrderAndCreateNote() {
		Order newOrder = state.getSelectedOrder();
		// The selection is cleared first, so the order leaves the editing state even when nothing
		// ends up stored.
		state.setSelectedOrder(null);
		newOrder.setLastEditTime(new Date(), state.getWaiterLoggedIn().getId(), controller.getTerminalId());
		Order oldOrder = getOrderFromDb(newOrder);
		if(oldOrder ==null){//new order, never stored: only kept if it has products
			if(newOrder.getNumberOfValidOrderProducts()>0){
				orderUpdated(newOrder,oldOrder);
			}								
		}else{
			// An order that was stored before is always processed, even with zero valid products,
			// so an edit that removes everything still reaches the database and the note
			// generator.
			orderUpdated(newOrder,oldOrder);
		}
	}

	public Order getOrderFromDb(Order newOrder) {
		return dataBaseHelper.getOrder(newOrder);
	}

	//a new or updated order is available
	private void orderUpdated(Order newOrder, Order oldOrder){
		// oldOrder was read before this insert, so the generator compares the previous stored
		// state with this edit.
		dataBaseHelper.insert(newOrder);
		OrderNoteGenerator orderNoteGenerator = new OrderNoteGenerator(oldOrder,newOrder);
		OrderNote orderNote = orderNoteGenerator.generateOrderNoteAndQuantityDecreases();
		List<OrderNoteGenerator.QuantityDecrease> quantityDecreases = orderNoteGenerator.getQuantityDecreases();
		//add them in the order
		if(quantityDecreases.size()>0){
			for (OrderNoteGenerator.QuantityDecrease quantityDecrease : quantityDecreases) {
				controller.addQuantityDecrease(newOrder,quantityDecrease);								
			}
			dataBaseHelper.insert(newOrder);
		}
		if(orderNote!=null){
			// A number is taken only when a note exists, so the counter advances once per note,
			// not once per save.
			orderNote.setNumber(generateNextNoteNumber());
			// find the producers that will receive this note
			// and put it in their queues
			List<Producer> producersAllowedByLicense = controller.getProducersAllowedByLicense();
			
			ProductCatalog catalog = state.getCatalog();
			// Only licensed producers receive notes. The same note object goes into every matching
			// producer's list.
			for (Producer producer : producersAllowedByLicense) {
				if(orderNote.concernsProducerWithId(producer.getId(), catalog)){
					List<OrderNote> producerNotes = noteQueuePerProducer.get(producer);
					if(producerNotes == null){
						// new producer, encountered first time
						producerNotes = new Vector<OrderNote>();
						noteQueuePerProducer.put(producer, producerNotes );
					}
					producerNotes.add(orderNote);
				}
			}
			// The receipt is requested whether or not any producer queue took the note.
			receiptSender.createReceipt(orderNote);			
		}
	}

	//generate next note number
	private long generateNextNoteNumber() {
		// Returns the stored value and saves the value plus one; preferences holding 42 return 42
		// and are left at 43.
		Waiter2Preferences preferences = controller.getApplication().getPreferences();
		long currentNoteNumber = preferences.getNextNoteNumber();
		preferences.setNextNoteNumber(currentNoteNumber + 1);
		
		return currentNoteNumber;
	}
	
	
	
	/**
	 * Walks the restaurant's producers rather than the map keys, so queued notes for other keys
	 * are left out. A note queued for two producers adds its order twice.
	 */
	public List<Order> getOrdersWithNotesToBeSent(){
		List<Order> ret = new ArrayList<Order>();
		List<Producer> producers = state.getRestaurant().getProducers();
		for (Producer producer : producers) {
			List<OrderNote> orderNotes = noteQueuePerProducer.get(producer);
			if(orderNotes != null){
				for (OrderNote orderNote : orderNotes) {
					ret.add(orderNote.getNewOrder());
				}
			}
		}
		return ret;
	}
	
	
	
	//returns false if a note could not be printed and was stored as failed
	public boolean sendNotes() {
		int numberOfNotesInQueueAtTheBeginning = countQueue();
		if(numberOfNotesInQueueAtTheBeginning!=0){	
			// The queue is saved before any printing, so the file holds the full queue while the
			// send runs.
			storeNotes();
			if(controller.getApplication().getWifiStatus()){
				List<Producer> producers = state.getRestaurant().getProducers();
				boolean itWorkedOK = true;
				for (Producer producer : producers) {
					List<OrderNote> orderNotes = noteQueuePerProducer.get(producer);//not allowed printers are not printed
					if(orderNotes!=null){
						// Notes are taken from the head one at a time. A print that returns false
						// stops only this producer's queue; that note and the ones after it stay
						// queued, and the loop moves to the next producer.
						while(!orderNotes.isEmpty()){
							OrderNote orderNote = orderNotes.get(0);
							MyAndroidLogger.getDefaultLogger().timeMark("before creating OrderNoteTicketToPrint[" + orderNote.length() + "]");
							controller.logMemoryInfo();
							OrderNoteTicketToPrint ticket = new OrderNoteTicketToPrint(controller.getTerminalName(),
									BitmapPrinterFactory.getBitmapPrinterWidthByTypeName(producer.getPrinterType()), 
									orderNote, 
									producer, 
									state.getCatalog(), 
									state.getRestaurant(), 
									controller.getApplication().getResources());
							MyAndroidLogger.getDefaultLogger().timeMark("after creating OrderNoteTicketToPrint");
							controller.logMemoryInfo();
							boolean success;
							try {
								success = ticket.print(producer);
							} catch (TicketToPrintException e) {
								storeFailedNote(orderNote);								
								success = true;
								itWorkedOK = false;
							}
							MyAndroidLogger.getDefaultLogger().timeMark("after printing OrderNoteTicketToPrint to " + producer.getPrinterType());
							controller.logMemoryInfo();
							if(!success){
								break;
							}
							orderNotes.remove(orderNote);
						}
					}
				}
				// The file is rewritten only if something was removed; with 5 notes queued and 2
				// printed, the count is 3 and the file is rewritten with those 3.
				int numberOfNotesInQueueAtTheEnd = countQueue();
				if(numberOfNotesInQueueAtTheEnd != numberOfNotesInQueueAtTheBeginning){
					storeNotes();
				}
				if(numberOfNotesInQueueAtTheEnd>0){
					logger.debug(numberOfNotesInQueueAtTheEnd + " notes failed to be sent and stored");
				}
				return itWorkedOK;
			}else{
				// Without Wi-Fi nothing is printed and true is returned; the queue was already
				// saved above.
				logger.debug("send " + numberOfNotesInQueueAtTheBeginning + " notes requested with wifi not connected");
				return true;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Sums the lists of every map key, including producers absent from the restaurant list, whose
	 * notes are never printed by sendNotes.
	 */
	private int countQueue(){
		int ret = 0;
		Set<Producer> set = noteQueuePerProducer.keySet();
		for (Producer producer : set) {
			ret += noteQueuePerProducer.get(producer).size();
		}
		return ret;
	}

	//remove queued notes
	public void clearNotes() {
		int numberOfNotesClearedAtTheBeginning = countQueue();
		noteQueuePerProducer.clear();
		// The empty queue is written at once, so a later restore does not bring back the dropped
		// notes.
		storeNotes();
		if(numberOfNotesClearedAtTheBeginning>0){
			logger.debug( numberOfNotesClearedAtTheBeginning + " notes cleared");
		}
	}

	
		
	private void storeFailedNote(OrderNote orderNote) {
		MyJseSerializator myStorer = null;
		try {
			// The millisecond timestamp gives each failed note its own file under the log
			// directory on external storage. Any error is only logged.
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
			String filename = "FAILED_NOTE_" + f.format(new Date()) + ".data";
			myStorer = new MyJseSerializator(new DataOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/log/" + filename)));
			myStorer.storeMySerializable(orderNote);
		} catch (Throwable e) {
			logger.error("Error storing failed note",e);
		}finally{
			if(myStorer != null){
				myStorer.closeStreamsQuietly();
			}
		}
		
	}

	//persist queued notes, after serialization
	private void storeNotes() {
		MyJseSerializator myStorer = null;
		try {
			// The write order here (count, then producer, note count and notes) must match the
			// read order in restoreNotes. Errors are only logged.
			myStorer = new MyJseSerializator(new DataOutputStream(controller.getApplication().openFileOutput(NOTES_STORAGE_FILENAME, Context.MODE_PRIVATE)));
			Set<Producer> keySet = noteQueuePerProducer.keySet();
			myStorer.storeInt(keySet.size());
			for (Producer producer : keySet) {
				myStorer.storeMySerializable(producer);
				List<OrderNote> orderNotes = noteQueuePerProducer.get(producer);
				myStorer.storeInt(orderNotes.size());
				for (OrderNote orderNote : orderNotes) {
					myStorer.storeMySerializable(orderNote);				
				}				
			}
		} catch (Throwable e) {
			logger.error("Error storing notes",e);
		}finally{
			if(myStorer != null){
				myStorer.closeStreamsQuietly();
			}
		}
	}

	private Map<Producer, List<OrderNote>> restoreNotes() {
		MyJseSerializator mr = null;
		int numberOfNotes = 0;
		Hashtable<Producer, List<OrderNote>> ret;
		try {
			// A missing file gives an empty queue. Any other read error also returns a new empty
			// map, discarding entries already restored.
			mr = new MyJseSerializator(new DataInputStream(controller.getApplication().openFileInput(NOTES_STORAGE_FILENAME)));
			ret = new Hashtable<Producer, List<OrderNote>>();
			int numberOfProducers = mr.restoreInt();
			for (int i = 0; i < numberOfProducers; i++) {
				Producer producer = (Producer) mr.restoreMySerializable(Producer.class);
				int numberOfOrderNotesForProducer = mr.restoreInt();
				numberOfNotes = numberOfNotes + numberOfOrderNotesForProducer;
				List<OrderNote> orderNotes = new Vector<OrderNote>(numberOfOrderNotesForProducer);
				for (int j = 0; j < numberOfOrderNotesForProducer; j++) {
					OrderNote orderNote = (OrderNote) mr.restoreMySerializable(OrderNote.class);
					orderNotes.add(orderNote);
				}
				ret.put(producer, orderNotes);
			}
			if(numberOfNotes==0){
				logger.debug("No notes restored.");
			}else{
				logger.debug(numberOfNotes + " notes restored.");
			}
		} catch (FileNotFoundException e) {
			logger.debug("Notes file does not exist.");
			ret = new Hashtable<Producer, List<OrderNote>>();	
		} catch (Throwable e) {
			logger.error("Error restoring notes", e);
			ret = new Hashtable<Producer,List<OrderNote>>();
		}finally{
			if(mr!=null){
				mr.closeStreamsQuietly();
			}
		}
		return ret;
	}	
	
}
