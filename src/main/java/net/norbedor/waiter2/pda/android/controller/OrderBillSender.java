/*
 * Turns paid order products into bills and keeps a queue of bills waiting to be printed on the
 * restaurant's bill printer. A receipt is created for every bill, but bills are only queued when
 * the restaurant has bill printing switched on. The queue is saved to a private app file before
 * each send attempt and whenever its size changes afterwards, and it is reloaded from that file in
 * the constructor, so unsent bills survive a restart. Sending only happens while wifi is
 * connected, and a bill the printer rejects with an exception is written to external storage and
 * dropped from the queue.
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
import java.util.List;
import java.util.Vector;

import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderBill;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.pda.android.Waiter2Preferences;
import net.norbedor.waiter2.pda.android.printer.BitmapPrinterFactory;
import net.norbedor.waiter2.pda.android.printer.OrderBillTicketToPrint;
import net.norbedor.waiter2.pda.android.printer.TicketToPrintException;

public class OrderBillSender {

    public OrderBillSender(
            Waiter2AndroidController controller,
            ReceiptSender receiptSender,
            MyAndroidLogger logger,
            Waiter2AndroidControllerState state) {
        this.controller = controller;
        this.receiptSender = receiptSender;
        this.logger = logger;
        this.state = state;

        // Loading runs last, after the controller and logger it needs have been assigned.
        billQueue = restoreBills();
    }

    /**
     * Used as a gate by the public methods. When bill printing is off, it also empties the
     * in-memory queue, so queued bills are discarded rather than sent later.
     */
    private boolean checkIfWePrintBills() {
        if (!state.getRestaurant().getPrintBills()) {
            billQueue.clear();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks each product as paid at its price reduced by totalDiscount percent. For example, 20.0
     * with a discount of 10 becomes 0.9 × 20.0 = 18.0. It then builds one bill with a fresh id,
     * hands it to the receipt sender, and queues it for printing if printing is enabled.
     */
    public void payAndCreateBill(Order order, List<OrderProduct> productsToPay, double totalDiscount) {
        long billId = generateBillId();

        for (OrderProduct product : productsToPay) {
            double priceWithoutDiscount = product.getTotalPriceToBePaid();
            double priceWithDiscount = ((100 - totalDiscount) / 100) *
                    priceWithoutDiscount;
            product.setPaid(
                    priceWithDiscount,
                    1,
                    "",
                    totalDiscount,
                    billId);
        }
        OrderBill bill = new OrderBill(
                billId,
                order,
                productsToPay,
                totalDiscount);
        receiptSender.createReceipt(bill);
        if (checkIfWePrintBills()) {
            billQueue.add(bill);
        }
    }

    /**
     * Returns the next id stored in the preferences and saves that id plus one, so consecutive
     * calls give 5, 6, 7, and so on.
     */
    private long generateBillId() {
        Waiter2Preferences preferences = controller.getApplication().getPreferences();
        long retval = preferences.getNextBillId();
        preferences.setNextBillId(retval + 1);
        return retval;
    }

    /**
     * Returns the order of each queued bill in queue order. An order appears once per bill, so
     * duplicates are possible. The list is empty when printing is disabled.
     */
    public List<Order> getOrdersWithBillsToBeSent() {
        if (!checkIfWePrintBills()) {
            return new ArrayList<Order>(0);
        } else {
            List<Order> retval = new ArrayList<Order>();
            for (OrderBill b : billQueue) {
                retval.add(b.getOrder());
            }
            return retval;
        }
    }

    /**
     * Prints queued bills from the head of the queue until it is empty or a print returns false.
     * The false case leaves that bill and the ones after it for the next call. Returns false only
     * if some bill threw TicketToPrintException. Having nothing to send, or having no wifi, both
     * count as success.
     */
    public boolean sendBills() {
        boolean returnValue = true;
        if (checkIfWePrintBills()) {
            int numberOfBillsToSend = billQueue.size();
            if (numberOfBillsToSend != 0) {
                // The queue is persisted before any printing, so a crash during printing still
                // leaves every bill on disk.
                storeBills();
                if (controller.getApplication().getWifiStatus()) {
                    returnValue = true;
                    Producer billProducer = state.getRestaurant().getBillProducer();
                    while (!billQueue.isEmpty()) {
                        // Always works on the head of the queue. Removing the head after a
                        // successful print moves the next bill into position 0.
                        OrderBill b = billQueue.get(0);
                        MyAndroidLogger.getDefaultLogger().timeMark("before creating OrderBillTicketToPrint[" + b.getOrderProducts().size() + "]");
                        controller.logMemoryInfo();
                        // The printer width comes from the bill producer's configured printer type
                        // and is passed on to the ticket.
                        int printerWidth = BitmapPrinterFactory.getBitmapPrinterWidthByTypeName(billProducer.getPrinterType());
                        OrderBillTicketToPrint ticket = new OrderBillTicketToPrint(controller.getTerminalName(),
                                printerWidth,
                                b,
                                billProducer,
                                state.getRestaurant(),
                                controller.getApplication().getResources());
                        MyAndroidLogger.getDefaultLogger().timeMark("after creating OrderBillTicketToPrint");
                        controller.logMemoryInfo();
                        boolean sent;
                        try {
                            sent = ticket.print(billProducer);
                        } catch (TicketToPrintException e) {
                            // a bill that cannot be printed is saved to a file and dropped from the queue
                            storeFailedBill(b);
                            sent = true;
                            returnValue = false;
                        }
                        MyAndroidLogger.getDefaultLogger().timeMark("after printing OrderBillTicketToPrint to " + billProducer.getPrinterType());
                        controller.logMemoryInfo();
                        if (sent) {
                            billQueue.remove(b);
                        } else {
                            break;
                        }
                    }
                    int numberOfBillsLeft = billQueue.size();
                    // The file is only rewritten when the loop removed at least one bill.
                    if (numberOfBillsLeft != numberOfBillsToSend) {
                        storeBills();
                    }
                    if (numberOfBillsLeft > 0) {
                        logger.debug(billQueue.size() + " bills failed to be sent and stored");
                    }
                } else {
                    logger.debug("send " + numberOfBillsToSend + " bills requested with wifi not connected");
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * Empties the queue and overwrites the stored file with an empty queue, so the bills do not
     * come back on the next restore.
     */
    public void clearBills() {
        int numberOfBillsToClear = billQueue.size();
        billQueue.clear();
        storeBills();
        if (numberOfBillsToClear > 0) {
            logger.debug(numberOfBillsToClear + " bills cleared");
        }
    }

    /**
     * Writes one bill to a file in the log folder of external storage. The file is named with the
     * current time to the millisecond. Errors are logged and not thrown.
     */
    private void storeFailedBill(OrderBill b) {
        MyJseSerializator serializator = null;
        try {
            SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
            String fileName = "FAILED_BILL_" + dateTimeFormater.format(new Date()) + ".data";
            serializator = new MyJseSerializator(new DataOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/log/" + fileName)));
            serializator.storeMySerializable(b);
        } catch (Throwable t) {
            logger.error("Error storing failed bill", t);
        } finally {
            if (serializator != null) {
                serializator.closeStreamsQuietly();
            }
        }
    }

    /**
     * File layout: the bill count as an int, followed by each serialized bill. restoreBills reads
     * the same layout. MODE_PRIVATE overwrites any earlier contents. Failures are only logged.
     */
    private void storeBills() {
        MyJseSerializator serializator = null;
        try {
            serializator = new MyJseSerializator(new DataOutputStream(
                    controller.getApplication().openFileOutput(BILLS_STORAGE_FILENAME, Context.MODE_PRIVATE)));
            serializator.storeInt(billQueue.size());
            for (OrderBill b : billQueue) {
                serializator.storeMySerializable(b);
            }
        } catch (Throwable t) {
            logger.error("Error storing bills", t);
        } finally {
            if (serializator != null) {
                serializator.closeStreamsQuietly();
            }
        }
    }

    /**
     * Reads the layout written by storeBills into a Vector. A missing file or any read error
     * yields an empty queue instead of an exception, so a damaged file loses its bills but does
     * not stop construction.
     */
    private List<OrderBill> restoreBills() {
        MyJseSerializator serializator = null;
        try {
            serializator = new MyJseSerializator(new DataInputStream(
                    controller.getApplication().openFileInput(BILLS_STORAGE_FILENAME)));
            List<OrderBill> retval = new Vector<OrderBill>();
            int numberOfBills = serializator.restoreInt();
            for (int i = 0; i < numberOfBills; i++) {
                retval.add((OrderBill) serializator.restoreMySerializable(OrderBill.class));
            }
            if (numberOfBills == 0) {
                logger.debug("No bills restored.");
            } else {
                logger.debug(numberOfBills + " bills restored.");
            }
            return retval;
        } catch (FileNotFoundException e) {
            logger.debug("Bills file does not exist.");
            return new Vector<OrderBill>();
        } catch (Throwable t) {
            logger.error("Error restoring bills", t);
            return new Vector<OrderBill>();
        } finally {
            if (serializator != null) {
                serializator.closeStreamsQuietly();
            }
        }
    }

    /**
     * Bills waiting to be printed, oldest first. Holds the list returned by restoreBills.
     */
    private List<OrderBill> billQueue;
    private Waiter2AndroidController controller;
    private ReceiptSender receiptSender;
    private MyAndroidLogger logger;
    private Waiter2AndroidControllerState state;

    private static final String BILLS_STORAGE_FILENAME = "waiter2_bills.data";
}
