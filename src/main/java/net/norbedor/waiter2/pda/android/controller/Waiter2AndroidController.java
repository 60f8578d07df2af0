/*
 * Connects the activities to the order and catalog data. The constructor builds one shared state
 * object, a database helper, the storage, three senders and the communication layer. It then loads
 * the restaurant and catalog into that state and sets up the communicators. Sign-in stores the
 * waiter in the shared state, and the table, product, save, split and decrease methods edit the
 * order held there. Sending goes through the receipt, note and bill senders. Order and
 * order-product ids, like the terminal settings, are read from and written back to the application
 * preferences.
 */
package net.norbedor.waiter2.pda.android.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import gr.cyralix.ktel.common.android.MyAndroidLogger;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderList;
import net.norbedor.waiter2.common.dataobjects.OrderNoteGenerator;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;
import net.norbedor.waiter2.pda.android.activities.MyActivity;
import net.norbedor.waiter2.pda.android.activities.OrderActivity;
import net.norbedor.waiter2.pda.android.activities.ShowOrderActivity;
import net.norbedor.waiter2.pda.android.communication.Waiter2Communication;
import net.norbedor.waiter2.pda.android.dataobjects.Storage;

public class Waiter2AndroidController {
    private MyAndroidLogger logger;

    private Waiter2AndroidApplication application;
    private ActivityManager activityManager;
    private Storage storage;
    private DataBaseHelper dataBaseHelper;
    private volatile Waiter2AndroidControllerState state;
    private Waiter2Communication communication;
    private OrderNoteSender orderNoteSender;
    private ReceiptSender receiptSender;
    private OrderBillSender orderBillSender;

    public Waiter2AndroidController(Waiter2AndroidApplication application, MyAndroidLogger logger) throws IOException {
        this.application = application;
        this.logger = logger;
        activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        logger.timeMark("Constructing Controller");
        logMemoryInfo();

        // A single state instance is handed to the storage and every sender, so all of them see
        // the same restaurant, catalog, waiter and selection.
        state = new Waiter2AndroidControllerState(logger);

        dataBaseHelper = new DataBaseHelper(application);

        storage = new Storage(application, state);

        // The receipt sender is built first because the note and bill senders take it as a
        // constructor argument.
        receiptSender = new ReceiptSender(this, logger, state);
        orderNoteSender = new OrderNoteSender(this, receiptSender, logger, state, dataBaseHelper);
        orderBillSender = new OrderBillSender(this, receiptSender, logger, state);

        communication = new Waiter2Communication(this, logger, dataBaseHelper);

        // The restaurant and catalog are loaded into the shared state before the communicators are
        // set up.
        storage.restoreRestaurant();
        storage.restoreCatalog();
        communication.setupCommunicators();

        logger.timeMark("End constructing Controller");
        logMemoryInfo();

    }

    public long getTerminalId() {
        return application.getPreferences().getTerminalId();
    }

    public String getTerminalIdFormatedWithChecksum() {
        return Waiter2Util.formatToPacks(getTerminalId());
    }

    public String getTerminalName() {
        return application.getPreferences().getTerminalName();
    }

    public void setTerminalName(String terminalName) {
        application.getPreferences().setTerminalName(terminalName);
    }

    public List<String> getOtherTerminalAddresses() {
        return application.getPreferences().getOtherTerminalAddresses();
    }

    public void setOtherTerminalAddresses(String[] otherTerminalAddresses) {
        application.getPreferences().setOtherTerminalAddresses(otherTerminalAddresses);
    }

    public boolean getSyncSuccessAlert() {
        return application.getPreferences().getSyncSuccessAlert();
    }

    public void setSyncSuccessAlert(boolean syncSuccessAlert) {
        application.getPreferences().setSyncSuccessAlert(syncSuccessAlert);
    }

    public int getMinWifiLevel() {
        return application.getPreferences().getMinWifiLevel();
    }

    public void setMinWifiLevel(int minWifiLevel) {
        application.getPreferences().setMinWifiLevel(minWifiLevel);
    }

    public Waiter2AndroidControllerState getState() {
        return state;
    }

    public OrderNoteSender getOrderNoteSender() {
        return orderNoteSender;
    }

    public Storage getStorage() {
        return storage;
    }

    public Resources getResources() {
        return application.getResources();
    }

    public AssetManager getAssets() {
        return application.getAssets();
    }

    public Waiter2AndroidApplication getApplication() {
        return application;
    }

    public DataBaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }

    /**
     * Returns the first n restaurant producers, where n is the printer count from the preferences.
     * With 5 producers and n = 3 it returns the first three. With n = 8 it stops at 5, and with n
     * = 0 it returns an empty list. A negative n makes the ArrayList constructor throw.
     */
    public List<Producer> getProducersAllowedByLicense() {
        List<Producer> allProducers = state.getRestaurant().getProducers();
        int n = application.getPreferences().getNumberOfPrinters();
        List<Producer> result = new ArrayList<>(n);
        for (int i = 0; (i < n) && (i < allProducers.size()); i++)
            result.add(allProducers.get(i));
        return result;
    }

    public void logMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        Runtime r = Runtime.getRuntime();

        // Runtime.maxMemory reports Long.MAX_VALUE when the heap has no limit; that case is logged
        // as 0.
        long max = r.maxMemory();

        if (max == Long.MAX_VALUE)
            max = 0;

        // Logs the free system memory and the low-memory threshold, then the heap limit and the
        // current heap size, all in megabytes.
        logger.debug("MEM:" + memMega(info.availMem) + '-' + memMega(info.threshold) + " HEAP:" + memMega(max) + '-' + memMega(r.totalMemory()));
    }

    /**
     * Divides bytes by 1024 twice and cuts the decimal text to five characters without rounding.
     * For example, 1610612736 bytes gives 1536.0, which becomes "1536.", while 3670016 bytes gives
     * "3.5", which is left as is.
     */
    public static String memMega(long mem) {
        double d = mem / 1024d / 1024d;
        String s = String.valueOf(d);
        if (s.length() >= 5)
            s = s.substring(0, 5);
        return s;
    }

    /**
     * Returns false for an unknown login name or a wrong password, and in that case the previously
     * logged-in waiter stays unchanged. Only a verified password replaces the waiter in the state.
     */
    public boolean signIn(String userName, String password) {
        boolean z = false;
        Waiter w = state.getRestaurant().getWaiterByLoginName(userName);
        if (w != null) {
            if (w.verifyPassword(password)) {
                state.setWaiterLoggedIn(w);
                z = true;
            }
        }

        return z;
    }

    public boolean signIn(int waiterId) {
        boolean z;
        Waiter w = state.getRestaurant().getWaiterById(waiterId);
        // A missing id and the placeholder Waiter.unknownWaiter are both refused.
        if ((w == null) || (w.equals(Waiter.unknownWaiter))) {
            z = false;
        } else {
            state.setWaiterLoggedIn(w);
            z = true;
        }
        return z;
    }

    public OrderList loadOrderList(Waiter waiter, boolean openOrdersOnly) {
        // Index 0 is the start and index 1 the end of the waiter shift that contains the current
        // time. tableSelected passes null as the waiter when the logged-in waiter may view other
        // waiters' orders.
        Date[] currentShift = state.getRestaurant().getWaiterShiftStartEnd(new Date());
        Date from = currentShift[0];
        Date to = currentShift[1];
        return new OrderList(dataBaseHelper.getOrders(waiter, from, to, openOrdersOnly));
    }

    public OrderList loadOrderList(Waiter waiter, MyDate date, int shiftIndex) {
        Date from = state.getRestaurant().getWaiterShiftStartTime(date, shiftIndex);
        Date to = state.getRestaurant().getWaiterShiftEndTime(date, shiftIndex);
        return new OrderList(dataBaseHelper.getOrders(waiter, from, to, false));
    }

    public OrderList loadOrderList(Waiter waiter, Date from, Date to) {
        return new OrderList(dataBaseHelper.getOrders(waiter, from, to, false));
    }

    public void tableSelected(MyActivity activity, int tableId) {
        Waiter w = state.getWaiterLoggedIn();
        // Finds the open order on this table within the current shift. It searches other waiters'
        // orders too when the waiter is allowed to see them.
        Order selectedTableOrder = loadOrderList(w.getAllowedToViewOtherWaiterOrders() ? null : w, true).getOpenOrderWithTableId(tableId);
        Order selectedOrder = state.getSelectedOrder();

        // With no order being edited, a free table gets a new order created by this waiter. The
        // waiter may edit only orders they created; any other order opens read-only in
        // ShowOrderActivity.
        if (selectedOrder == null) {
            if (selectedTableOrder == null)
                selectedTableOrder = new Order(generateOrderId(), new Date(), w.getId(), getTerminalId(), tableId);
            if (state.isWaiterLoggedIn() && (selectedTableOrder.getCreateWaiterId() == w.getId())) {
                state.setSelectedOrder(selectedTableOrder);
                activity.goForward(OrderActivity.class);
            } else {
                state.setSelectedOrderToShow(selectedTableOrder);
                activity.goForward(ShowOrderActivity.class);
            }
        } else {
            // An order already being edited moves to this table only if the table is free or
            // already holds that same order. Otherwise it stays where it was, but the edit screen
            // is still opened.
            if ((selectedTableOrder == null) || selectedTableOrder.equals(selectedOrder)) {
                selectedOrder.setTableId(tableId);
                selectedOrder.setLastEditTime(new Date(), w.getId(), getTerminalId());
            }
            activity.goForward(OrderActivity.class);
        }
    }

    /**
     * Returns the stored counter and saves the counter plus one. For example, 41 is returned and
     * 42 is stored for the next call.
     */
    private long generateOrderId() {
        long nextOrderId = application.getPreferences().getNextOrderId();
        application.getPreferences().setNextOrderId(nextOrderId + 1);
        return nextOrderId;
    }

    /**
     * Builds a line for the selected catalog product with quantity 1, copying its price, VAT,
     * department, choices and priority. The line is only put into the state as the selected line;
     * saveOrderProductRequested adds it to the order.
     */
    public void createOrderProduct() {
        OrderProduct p;
        Product product = state.getSelectedProduct();
        double quantity = 1;
        p = new OrderProduct(generateOrderProductId(), new Date(), state.getWaiterLoggedIn().getId(), getTerminalId(), product.getId(), product.getName(), product.getPrice(), product.getOwnConsumptionPrice(), product.getVatPercentage(), product.getCashRegisterDepartmentId(), product.getChoicesClone(), product.getPriority(), quantity);
        state.setSelectedOrderProduct(p);
    }

    private long generateOrderProductId() {
        long nextOrderProductId = application.getPreferences().getNextOrderProductId();
        application.getPreferences().setNextOrderProductId(nextOrderProductId + 1);
        return nextOrderProductId;
    }


    /**
     * Clears the selected line first, then adds it to the selected order only if no line with the
     * same creating terminal and id is already there. This way re-saving an edited line does not
     * duplicate it, and the edit time is stamped in both cases.
     */
    public void saveOrderProductRequested() {
        OrderProduct p = state.getSelectedOrderProduct();
        state.setSelectedOrderProduct(null);
        Order o = state.getSelectedOrder();
        if (o.getOrderProductById(p.getCreateTerminalId(), p.getId()) == null) {
            o.addNewOrderProduct(p);
        }
        p.setLastEditTime(new Date(), state.getWaiterLoggedIn().getId(), getTerminalId());
    }

    /**
     * The existing line keeps selectedQuantity and a new line gets the rest. For example, a
     * quantity of 5 with 2 selected leaves 2 on the original and creates a line of 3. The new line
     * copies every payment, discount, bill and cancel field, and names the original as its split
     * parent.
     */
    public void splitOrderProductQuantity(OrderProduct p, double selectedQuantity) {
        Order order = state.getSelectedOrder();
        order.setLastEditTime(new Date(), state.getWaiterLoggedIn().getId(), getTerminalId());
        double quantity1 = selectedQuantity;
        double quantity2 = p.getQuantity() - selectedQuantity;
        p.setQuantity(quantity1);
        p.setLastEditTime(new Date(), state.getWaiterLoggedIn().getId(), getTerminalId());
        // The new line's creation time is one millisecond after the original's.
        Date createTime = new Date((p.getCreateTime()).getTime() + 1);
        OrderProduct splitParent = p;
        OrderProduct newProduct;
        newProduct = new OrderProduct(
                generateOrderProductId(), createTime, state.getWaiterLoggedIn().getId(), getTerminalId(),
                new Date(), state.getWaiterLoggedIn().getId(), getTerminalId(),
                p.getProductId(), p.getProductName(), p.getPricePerItem(), p.getOwnConsumptionPricePerItem(),
                p.getVatPercentage(), p.getCashRegisterDepartmentId(),
                p.getChoicesClone(), p.getPriority(), quantity2, p.isOrderedForDifferentCustomer(),
                p.getDifferentCustomerOrderTerminalId(), p.getDifferentCustomerOrderId(), p.getComments(),
                p.isFree(), p.getFreeComments(), p.isPaid(), p.getPricePaid(), p.getPayType(), p.getPayTypeComments(),
                p.getProductDiscountPercentage(), p.getBillDiscountPercentage(), p.getBillId(),
                p.isCanceled(), p.getCanceledReason(), p.getProperties().cloneMySerializableProperties(), splitParent);
        order.addNewOrderProduct(newProduct);
    }

    /**
     * Records a decrease as a separate canceled line for the decreased amount, with an empty
     * reason and no split parent. Its creation and edit times are both the original line's last
     * edit time. The original line itself is not modified here.
     */
    public void addQuantityDecrease(Order o, OrderNoteGenerator.QuantityDecrease d) {
        OrderProduct p = d.getOrderProduct();
        double quantity = d.getDecrease();
        boolean isCanceled = true;
        String canceledReason = "";
        Date createTime = p.getLastEditTime();
        OrderProduct newProduct;
        newProduct = new OrderProduct(
                generateOrderProductId(), createTime, state.getWaiterLoggedIn().getId(), getTerminalId(),
                createTime, state.getWaiterLoggedIn().getId(), getTerminalId(),
                p.getProductId(), p.getProductName(), p.getPricePerItem(), p.getOwnConsumptionPricePerItem(),
                p.getVatPercentage(), p.getCashRegisterDepartmentId(),
                p.getChoicesClone(), p.getPriority(), quantity, p.isOrderedForDifferentCustomer(),
                p.getDifferentCustomerOrderTerminalId(), p.getDifferentCustomerOrderId(), p.getComments(),
                p.isFree(), p.getFreeComments(), p.isPaid(), p.getPricePaid(), p.getPayType(), p.getPayTypeComments(),
                p.getProductDiscountPercentage(), p.getBillDiscountPercentage(), p.getBillId(),
                isCanceled, canceledReason, p.getProperties().cloneMySerializableProperties(), null);
        o.addNewOrderProduct(newProduct);
    }

    public void sendOrderRequested() {
        orderNoteSender.storeSelectedOrderAndCreateNote();
    }

    public void payAndSendBillRequested(Order order, List<OrderProduct> productsToPay, double billDiscount) {
        orderBillSender.payAndCreateBill(order, productsToPay, billDiscount);
    }

    /**
     * Concatenates the orders reported by the receipt, note and bill senders. An order pending in
     * more than one sender appears more than once.
     */
    public List<Order> getOrdersWithNotesOrBillsToBeSent() {
        List<Order> orders = new ArrayList<>();
        orders.addAll(receiptSender.getOrdersWithReceiptsToBeSent());
        orders.addAll(orderNoteSender.getOrdersWithNotesToBeSent());
        orders.addAll(orderBillSender.getOrdersWithBillsToBeSent());
        return orders;
    }

    public boolean sendReceiptsNotesAndBills() {
        // Locking on the application object keeps two send runs from interleaving. Receipts go
        // first, then notes, then bills. Only note and bill rejections affect the result; the
        // receipt outcome does not.
        synchronized (application) {
            receiptSender.sendReceipts();
            boolean noNoteRejected = orderNoteSender.sendNotes();
            boolean noBillRejected = orderBillSender.sendBills();

            return noNoteRejected && noBillRejected;
        }
    }

    public void clearNotesAndBills() {
        orderNoteSender.clearNotes();
        orderBillSender.clearBills();
    }

    public void sync() {
        communication.sync();
    }
}
