/*
 * Builds a printable report ticket by appending images and text layouts, in print order, to the
 * inherited TicketToPrint content. The constructor does all the work, choosing a layout by the
 * runtime type of the Report. A TestReport prints a logo and numbered test lines. A TextReport
 * prints a header, a monospace body and a footer. Order-based reports print a header, one block
 * per order or per ordered product, and a footer. While products are added, their printed totals
 * are summed into vatMap by VAT rate, and addVatMap prints those sums, so it must run after the
 * products.
 */
package net.norbedor.waiter2.pda.android.printer;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.OrderProductWithOrder;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;

public class ReportTicketToPrint extends TicketToPrint {
    private String terminalName;
    private Restaurant restaurant;
    private Resources resources;
    /**
     * Running sum of printed product totals per VAT percentage. It starts empty for each ticket,
     * is filled by addOrderProduct and is read by addVatMap.
     */
    private Map<Double, Double> vatMap;

    /**
     * The whole ticket is laid out here, so it is complete once constructed. A report that is none
     * of the four handled subclasses adds nothing beyond what the base class sets up.
     */
    public ReportTicketToPrint(String terminalName, int printerWidth, Report report, Restaurant restaurant, Resources resources) {
        super(printerWidth);
        this.terminalName = terminalName;
        this.restaurant = restaurant;
        this.resources  = resources;

        this.vatMap = new HashMap<Double, Double>();

        if (report instanceof TestReport) {
            int dim = 150;
            Drawable drawable = getWaiter2TransparentLogo(resources);
            addDrawable(drawable, 0, 0, dim, dim);
            addLayout("", 130);

            TestReport testReport = (TestReport)report;
            for (int i = 0; i < testReport.length(); i++) {
                addLayout("Δοκιμαστική εκτύπωση - Σειρά " + (i + 1), 30);
            }
        } else if (report instanceof TextReport) {
            TextReport textReport = (TextReport)report;
            addHeader(textReport.getTitle(), textReport.getWaiter(), textReport.getDate(), textReport.getShift(), textReport.getNumber(), textReport.getPrice());
            // The body text is printed as given, left-aligned in a monospace typeface, so any
            // columns inside the text stay aligned.
            addLayout(textReport.getText(), 28, Layout.Alignment.ALIGN_NORMAL, false, 0, Typeface.MONOSPACE);
            addFooter();
        } else if (report instanceof OrderReport) {
            OrderReport orderReport = (OrderReport) report;
            addHeader(orderReport.getOrder());
            addOrderProducts(OrderProductWithOrder.createOrderProductWithOrderList(orderReport.getOrder().getOrderProductsSorted(false), null));
            // Only this report kind gets the VAT summary, and it is called after every product has
            // been added to vatMap, so the sums are complete.
            addVatMap();
            addFooter();
        } else if (report instanceof OrdersReport) {
            OrdersReport ordersReport = (OrdersReport)report;
            addHeader(ordersReport.getTitle(), ordersReport.getWaiter(), ordersReport.getDate(), ordersReport.getShift(), ordersReport.getNumber(), ordersReport.getPrice());
            addOrders(ordersReport.getOrders());
            addFooter();
        } else if (report instanceof OrderProductsReport) {
            OrderProductsReport orderProductsReport = (OrderProductsReport)report;
            addHeader(orderProductsReport.getTitle(), orderProductsReport.getWaiter(), orderProductsReport.getDate(), orderProductsReport.getShift(), orderProductsReport.getNumber(), orderProductsReport.getPrice());
            addOrderProducts(orderProductsReport.getOrderProducts());
            addFooter();
        }
    }

    /**
     * Header for a single order: logo, title, open time, close time, creating waiter and table.
     * The close time is left blank while the order is open. The waiter looked up by the order's
     * creator id is used without a null check.
     */
    private void addHeader(Order order) {
        int dim = 150;
        Drawable drawable = getWaiter2TransparentLogo(resources);
        addDrawable(drawable, 0, 0, dim, dim);
        addLayout("", 10);
        addLayout("Αναφορά Παραγγελίας", 45, Layout.Alignment.ALIGN_CENTER, false, false, 0, Typeface.DEFAULT, dim);
        addLayout("", 30);
        addLayout("Άνοιγμα: " + Waiter2Util.dateTimeToFlexibleString(order.getCreateTime()), 26, Layout.Alignment.ALIGN_NORMAL);
        addLayout("Κλείσιμο: " + (order.isClosed() ? Waiter2Util.dateTimeToFlexibleString(order.getTimeClosed()) : ""), 26, Layout.Alignment.ALIGN_NORMAL);
        Waiter waiter = restaurant.getWaiterById(order.getCreateWaiterId());
        addLayout("Σερβιτόρος: " + waiter.getLoginNameAndName(), 26, Layout.Alignment.ALIGN_NORMAL);
        addLayout("Τραπέζι: " + order.getTable(restaurant).getRoomAndName(), 26, Layout.Alignment.ALIGN_NORMAL);
        addLayout("", 10);
    }

    /**
     * Shared header for the text, orders and products reports. A null waiter prints an all-waiters
     * label instead of a name. The number and price must be non-null, because their lengths are
     * read. The number/total block is printed only when at least one of them is non-empty.
     */
    private void addHeader(String title, Waiter waiter, String reportDate, String shiftDescription, String number, String price) {
        int dim = 150;
        Drawable drawable = getWaiter2TransparentLogo(resources);
        addDrawable(drawable, 0, 0, dim, dim);
        addLayout("", 10);
        addLayout(title, 45, Layout.Alignment.ALIGN_CENTER, false, false, 0, Typeface.DEFAULT, dim);
        addLayout("", 30);
        String waiterName = waiter == null ? "-Όλοι-" : waiter.getLoginNameAndName();
        addLayout("Ημέρα: " + reportDate, 24, Layout.Alignment.ALIGN_NORMAL);
        addLayout("Βάρδια: " + shiftDescription, 24, Layout.Alignment.ALIGN_NORMAL);
        addLayout("Σερβιτόρος: " + waiterName, 24, Layout.Alignment.ALIGN_NORMAL);
        if (number.length() > 0 || price.length() > 0) {
            addLayout("", 15);
            addLayout("Αριθμός: " + number, 26, Layout.Alignment.ALIGN_NORMAL);
            // Called between the left-aligned number and the opposite-aligned total; the two
            // layouts are added one after the other.
            removeLineFeed();
            addLayout("Σύνολο: " + price, 26, Layout.Alignment.ALIGN_OPPOSITE);
        }
        addLayout("", 10);
    }

    private void addSpace() {
        addLayout("", 15);
    }

    /**
     * Each order is preceded by a spacing layout, including the first, which separates it from the
     * header.
     */
    private void addOrders(List<Order> ordersList) {
        for (Order order : ordersList) {
            addSpace();
            addOrder(order);
        }
    }

    /**
     * Prints the order as a heading (table and room, open time, creator login in brackets), the
     * product description, and a right-aligned price.
     */
    private void addOrder(Order order) {
        String tableRoom = order.getTable(restaurant).getRoomAndName();
        String openTime = Waiter2Util.dateTimeToFlexibleString(order.getCreateTime());
        String waiter = " [" + order.getCreateWaiter(restaurant).getLoginName() + "]";
        String header = tableRoom + " " + openTime + waiter;
        addLayout(header, 34, Layout.Alignment.ALIGN_NORMAL);

        addLayout(order.getOrderProductsDescription(), 24);

        String price;

        double toBePaid = order.getTotalPriceToBePaid();
        double total = toBePaid + order.getTotalPricePaid();
        // When nothing has been paid, the paid amount is 0 and the sum equals toBePaid exactly, so
        // one amount is printed. Otherwise the remaining amount and the full total are printed:
        // to-be-paid 12.50 with 7.50 paid prints 12.50 / 20.00.
        if (toBePaid == total) {
            price = Waiter2Util.priceToString((float) total);
        } else {
            price = Waiter2Util.priceToString((float)toBePaid) + " / " + Waiter2Util.priceToString((float)total);
        }
        addLayout(price, 22, Layout.Alignment.ALIGN_OPPOSITE, false, 0, Typeface.MONOSPACE);
    }

    private void addOrderProducts(List<OrderProductWithOrder> orderProductWithOrderList) {
        for (OrderProductWithOrder orderProductWithOrder : orderProductWithOrderList)  {
            addSpace();
            addOrderProduct(orderProductWithOrder.getOrderProduct(), orderProductWithOrder.getOrder());
        }
    }

    /**
     * Prints one ordered product as up to four layouts: quantity, name and free marker; origin,
     * choices and comments; timestamps; then discount and price. It also adds the product's total
     * to vatMap. The cancelled flag is passed to the first layout.
     */
    private void addOrderProduct(OrderProduct orderProduct, Order order) {
        double quantity = orderProduct.getQuantity();
        String quantityStr = Waiter2Util.quantityToString(quantity);
        String freeStr = orderProduct.isFree() ? " (" + resources.getString(R.string.free_price) + ")" : "";
        boolean cancelled = orderProduct.isCanceled();
        addLayout(quantityStr + " " + orderProduct.getProductName() + freeStr, 34, Layout.Alignment.ALIGN_NORMAL, false, cancelled);

        String originStr = "";
        // The origin prefix is built only when an order is supplied. For example, "(T5 14:05) "
        // goes before the choices. If both the prefix and the choices are empty, no line is added.
        if (order != null) {
            String originTableName = order.getTable(restaurant).getName();
            String originTime = Waiter2Util.dateTimeToFlexibleString(order.getCreateTime());
            originStr = originTableName + " " + originTime;
        }
        if (originStr.length() > 0) {
            originStr = "(" + originStr + ") ";
        }
        String choicesStr = originStr + orderProduct.getChoicesAndCommentsDescription();
        if (choicesStr.length() > 0) {
            addLayout(choicesStr, 28);
        }

        String statusStr = "";
        String lastChange = Waiter2Util.dateTimeToFlexibleString(orderProduct.getLastEditTime());
        // Status precedence is free, then canceled, then paid. A product that is both free and
        // paid shows only the free status. A paid product also shows its bill id through
        // fourDigit.
        if (orderProduct.isFree()) {
            statusStr = " " + resources.getString(R.string.time_free) + lastChange;
        } else if (orderProduct.isCanceled()) {
            statusStr = " " + resources.getString(R.string.time_canceled) + lastChange;
        } else if (orderProduct.isPaid()) {
            statusStr = " " + resources.getString(R.string.time_paid) + "(" + Waiter2Util.fourDigit(orderProduct.getBillId()) + ") " + lastChange;
        }
        addLayout(resources.getString(R.string.time_ordered) + Waiter2Util.dateTimeToFlexibleString(orderProduct.getCreateTime()) + statusStr, 22, Layout.Alignment.ALIGN_CENTER);

        double totalPrice;
        // Paid takes precedence, so a paid product contributes its recorded paid amount even if it
        // is also marked free. Free or canceled products count as 0. Otherwise the total is
        // quantity times the unit price: quantity 2 at 3.50 gives 7.00.
        if (orderProduct.isPaid()) {
            totalPrice = orderProduct.getPricePaid();
        } else if (orderProduct.isFree() || orderProduct.isCanceled()) {
            totalPrice = 0;
        } else {
            totalPrice = quantity * orderProduct.getPricePerItemIncludingChoicesAndDiscount(true);
        }

        double vatPercentage = orderProduct.getVatPercentage();
        // Sums totals per rate. A first product at 24 with 7.00 stores 7.00; a second at 24 with
        // 3.00 makes it 10.00. Keys are boxed Doubles, so only numerically identical rates merge.
        Double sumObj = vatMap.get(vatPercentage);
        double sum;
        if (sumObj == null) {
            sum = totalPrice;
        } else {
            sum = sumObj + totalPrice;
        }
        vatMap.put(vatPercentage, sum);

        String discountText = OrderProduct.formatDiscount(orderProduct.calculateTotalDiscount());
        String priceText;
        String text = "";
        priceText =  Waiter2Util.priceToString(totalPrice);

        // The discount text, when present, precedes the price with one space. The layout is
        // skipped only when both texts are empty.
        text = discountText + (discountText.length() > 0 ? " " : "") + priceText;
        if (discountText.length() > 0 || priceText.length() > 0) {
            addLayout(text, 22, Layout.Alignment.ALIGN_OPPOSITE, false, 0, Typeface.MONOSPACE);
        }
    }

    /**
     * Prints one right-aligned line per VAT rate in ascending order, and a grand total only when
     * there is more than one rate. For example, rates 13 and 24 with sums 10.00 and 5.00 print two
     * lines and then a total of 15.00. An empty map prints only the spacing layout.
     */
    private void addVatMap() {
        addSpace();
        List<Double> list = new ArrayList<Double>(vatMap.keySet());
        Collections.sort(list, new Comparator<Double>() {
            @Override
            public int compare(Double value1, Double value2) {
                // Orders rates ascending by numeric value.
                return value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
            }
        });

        double finalSum = 0;
        for (Double percentage : list) {
            double sum = vatMap.get(percentage);
            finalSum += sum;
            String text = "Σύνολο ΦΠΑ " + Waiter2Util.quantityToString(percentage) + "%: " + Waiter2Util.priceToString(sum);
            addLayout(text, 22, Layout.Alignment.ALIGN_OPPOSITE, false, 0, Typeface.MONOSPACE);
        }
        if (list.size() > 1) {
            addLayout("Σύνολο: " + Waiter2Util.priceToString(finalSum), 26, Layout.Alignment.ALIGN_OPPOSITE, false, 1, Typeface.MONOSPACE);
        }
    }

    private void addFooter() {
        addSpace();
        // Combines the terminal name with the device's current date and time, taken when the
        // ticket is built.
        String terminalDate = terminalName + "  " + KtelJseUtil.formatShortDateShortTime(new Date());
        addLayout("Αναφορά: " + terminalDate, 28, Layout.Alignment.ALIGN_CENTER);
        addLayout("", 10);
    }

    /**
     * Base of all report kinds. Each subclass defines its own size measure, and the constructor
     * uses length() only for TestReport, as the line count.
     */
    public static abstract class Report {
        public abstract int length();
    }

    public static class TestReport extends Report {
        private int length;

        public TestReport(int length) {
            this.length = length;
        }

        @Override
        public int length() {
            return length;
        }
    }

    public static class OrderReport extends Report {
        private Order order;

        public OrderReport(Order order) {
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

        @Override
        public int length() {
            // The count of all products in the order. The ticket layout does not use it.
            return order.getNumberOfAllOrderProducts();
        }
    }

    /**
     * Holds the header values shared by the text, orders and products reports. addHeader reads
     * them and calls length() on number and price, so those two must not be null.
     */
    public static abstract class ReportBase extends Report {
        private String title;
        private Waiter waiter;
        private String date;
        private String shift;
        private String number;
        private String price;

        public ReportBase(String title, Waiter waiter, String reportDate, String shiftDescription, String number, String price) {
            this.title = title;
            this.waiter = waiter;
            this.date = reportDate;
            this.shift = shiftDescription;
            this.number = number;
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public Waiter getWaiter() {
            return waiter;
        }

        public String getDate() {
            return date;
        }

        public String getShift() {
            return shift;
        }

        public String getNumber() {
            return number;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class TextReport extends ReportBase {
        private String text;

        public TextReport(String title, Waiter waiter, String reportDate, String shiftDescription, String number, String price, String text) {
            super(title, waiter, reportDate, shiftDescription, number, price);
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int length() {
            // The number of characters in the text.
            return text.length();
        }
    }

    public static class OrdersReport extends ReportBase {
        private List<Order> orders;

        public OrdersReport(String title, Waiter waiter, String reportDate, String shiftDescription, String number, String price, List<Order> orders) {
            super(title, waiter, reportDate, shiftDescription, number, price);
            this.orders = orders;
        }

        public List<Order> getOrders() {
            return orders;
        }

        @Override
        public int length() {
            return orders.size();
        }
    }

    public static class OrderProductsReport extends ReportBase {
        private List<OrderProductWithOrder> orderProducts;

        public OrderProductsReport(String title, Waiter waiter, String reportDate, String shiftDescription, String number, String price, List<OrderProductWithOrder> orderProducts) {
            super(title, waiter, reportDate, shiftDescription, number, price);
            this.orderProducts = orderProducts;
        }

        public List<OrderProductWithOrder> getOrderProducts() {
            return orderProducts;
        }

        @Override
        public int length() {
            return orderProducts.size();
        }
    }
}
