/*
 * Builds plain-text statistics reports on waiters' orders over a time window, either as summary
 * totals or as per-product quantity and price rows. Each report has two entry points: one derives
 * the window from the restaurant's shift start and end times for a shift index, and the other
 * takes explicit dates. Both then load orders through the controller. With no specific waiter, a
 * combined section appears when orders have more than one creating waiter, followed by one section
 * per restaurant waiter with orders; otherwise there is a single section. Private helpers append
 * each section's body to one shared StringBuffer.
 */
package net.norbedor.waiter2.pda.android.util;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderList;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.VatMap;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
public class StatisticsUtil {

    private StatisticsUtil() {
    }

    /**
     * Both window bounds come from the same myNow and formIndex, so the report covers exactly one
     * shift before delegating to the date-based overload.
     */
    public static String setupSums(Waiter waiter, MyDate myNow, int formIndex,
                          Waiter2AndroidController controller, Waiter2AndroidControllerState state) {
        Date from = state.getRestaurant().getWaiterShiftStartTime(myNow, formIndex);
        Date to = state.getRestaurant().getWaiterShiftEndTime(myNow, formIndex);

        return setupSums(waiter, from, to, controller, state);
    }

    /**
     * The header with the from/to window is written once, before any waiter section, so every
     * section shares the same period.
     */
    public static String setupSums(Waiter waiter, Date from, Date to, Waiter2AndroidController controller, Waiter2AndroidControllerState state) {
        StringBuffer sb = new StringBuffer();
        sb.append("--- Στατιστικά συγκεντρωτικά\n"
                + "από " + KtelJseUtil.formatShortDateShortTime(from) + "\n"
                + "έως " + KtelJseUtil.formatShortDateShortTime(to) + "\n"
                + "\n");
        // A null waiter and the unknown waiter are treated alike and both produce the all-waiters
        // layout.
        if (waiter == null || waiter.equals(Waiter.unknownWaiter)) {
            OrderList allOrders = controller.loadOrderList(null, from, to);
            // The combined section is printed only when the window's orders were created by more
            // than one waiter.
            if (allOrders.containsMoreThanOneCreateWaiter()) {
                sb.append("--- Σερβιτόρος: Όλοι ---\n"
                        + "\n");

                List<Order> orders = allOrders.getOrdersSorted();
                addSums(sb, orders);
                sb.append("\n");
            }
            List<Waiter> waiters = state.getRestaurant().getWaiters();
            // Only waiters with at least one order in the window get a section, so idle waiters
            // add no empty blocks.
            for (Waiter w : waiters) {
                List<Order> orders = controller.loadOrderList(w, from, to).getOrdersSorted();
                if (orders.size() > 0) {
                    sb.append("--- Σερβιτόρος: " + w.getLoginNameAndName() + " ---\n"
                            + "\n");
                    addSums(sb, orders);
                    sb.append("\n");
                }
            }
        } else {
            // An explicitly chosen waiter always gets a section, even with no orders, in which
            // case all counts and sums print as zero.
            sb.append("--- Σερβιτόρος: " + waiter.getLoginNameAndName() + " ---\n"
                    + "\n");
            List<Order> orders = controller.loadOrderList(waiter, from, to).getOrdersSorted();
            addSums(sb, orders);
        }
        return sb.toString();
    }

    /**
     * Appends five blocks for the given orders: order counts and VAT totals, free items,
     * cancellations, ticket reductions and discounts. The loops read per-product lists from each
     * order, so the lists' contents decide what each block counts.
     */
    private static void addSums(StringBuffer sb, List<Order> orders) {
        int open = 0;
        VatMap toBePaidMap = new VatMap();
        VatMap totalMap = new VatMap();
        for (Order order : orders) {
            // An order counts as open whenever it is not closed, whatever its balance.
            if (order.isClosed() == false) {
                open++;
            }
            VatMap toBePaid = order.getTotalPriceToBePaidVatMap();
            // An order's total is its unpaid part plus its paid part, built on a new map seeded
            // from toBePaid rather than by adding into toBePaid. For example, 4.00 still due and
            // 6.00 paid give a total of 10.00 and a balance of 4.00.
            VatMap total = new VatMap(toBePaid).add(order.getTotalPricePaidVatMap());
            toBePaidMap.add(toBePaid);
            totalMap.add(total);
        }
        sb.append("Παραγγελίες:\n");
        sb.append("  Αριθμός ανοικτών: " + open + "\n");
        sb.append("  Συνολικός αριθμός: " + orders.size() + "\n");
        sb.append("  Υπόλοιπο: " + Waiter2Util.priceToString(toBePaidMap.getTotal()) + "\n");
        double totalPrice = totalMap.getTotal();
        double totalVat = totalMap.getTotalVat();
        sb.append("  Σύνολο: " + Waiter2Util.priceToString(totalPrice) + "\n");
        // Net value is the total minus its VAT. For example, a total of 12.40 with 2.40 VAT prints
        // a net value of 10.00.
        sb.append("  (Καθαρή αξία: " + Waiter2Util.priceToString(totalPrice - totalVat) + " ΦΠΑ: " + Waiter2Util.priceToString(totalVat) + ")\n");
        List<Double> vatPercentages = totalMap.getVatPercentagesSorted();
        // The per-rate breakdown is added only when the orders span more than one VAT rate.
        if (vatPercentages.size() > 1) {
            sb.append("\n");
            for (double vatPercentage : vatPercentages) {
                double vatPrice = totalMap.getPrice(vatPercentage);
                double vatAmount = totalMap.getVat(vatPercentage);
                sb.append("  Σύνολο ΦΠΑ " + Waiter2Util.quantityToString(vatPercentage) + "%: " + Waiter2Util.priceToString(vatPrice) + "\n");
                sb.append("  (Καθαρή αξία: " + Waiter2Util.priceToString(vatPrice - vatAmount) + " ΦΠΑ: " + Waiter2Util.priceToString(vatAmount) + ")\n");
            }
        }
        sb.append("\n");

        // Free products are summed by quantity and by a total price taken with the first flag off.
        // Each block below passes a different flag combination to getTotalPrice.
        double quantity = 0;
        double total = 0;
        for (Order order : orders) {
            List<OrderProduct> products = order.getFreeOrderProducts();
            for (OrderProduct product : products) {
                quantity = quantity + product.getQuantity();
                total = total + product.getTotalPrice(false, true, true, true);
            }
        }
        sb.append("Κεράσματα:\n");
        sb.append("  Αριθμός: " + Waiter2Util.quantityToString(quantity) + "\n");
        sb.append("  Σύνολο: " + Waiter2Util.priceToString(total) + "\n");
        sb.append("\n");

        // The same accumulators are reset here so that cancellation sums start from zero.
        quantity = 0;
        total = 0;
        for (Order order : orders) {
            List<OrderProduct> products = order.getCanceledOrderProducts();
            for (OrderProduct product : products) {
                quantity = quantity + product.getQuantity();
                total = total + product.getTotalPrice(true, true, false, true);
            }
        }
        sb.append("Ακυρώσεις:\n");
        sb.append("  Αριθμός: " + Waiter2Util.quantityToString(quantity) + "\n");
        sb.append("  Σύνολο: " + Waiter2Util.priceToString(total) + "\n");
        sb.append("\n");

        double reductionNumber = 0;
        double totalNumber = 0;
        double reduction = 0;
        total = 0;
        for (Order order : orders) {
            List<OrderProduct> products = order.getPriceReducedOrderProducts();
            for (OrderProduct product : products) {
                // Counts reduced units per product line. For example, 3 items at 2 per item add 6,
                // reported against the 3 items in totalNumber.
                reductionNumber = reductionNumber + product.getQuantity() * product.getPriceReductionNumberPerItem();
                totalNumber = totalNumber + product.getQuantity();
                // The reduction amount scales per item. For example, 3 items at 1.50 off each add
                // 4.50.
                reduction = reduction + product.getQuantity() * product.getTotalPriceReductionPerItem();
                total = total + product.getTotalPrice(true, false, true, false);
            }
        }
        sb.append("Εισιτήρια:\n");
        sb.append("  Αριθμός: " + Waiter2Util.quantityToString(reductionNumber) + " (από " + Waiter2Util.quantityToString(totalNumber) + ")\n");
        sb.append("  Ποσό: " + Waiter2Util.priceToString(reduction) + "\n");
        sb.append("  Σύνολο: " + Waiter2Util.priceToString(total) + "\n");
        sb.append("\n");

        double discountNumber = 0;
        double discount = 0;
        total = 0;
        for (Order order : orders) {
            List<OrderProduct> products = order.getDiscountedOrderProducts();
            for (OrderProduct product : products) {
                discountNumber = discountNumber + product.getQuantity();
                // The discount is the gap between the price before discount and the price after
                // it. For example, 2 items at 5.00 give 10.00 before; if 8.00 remains after, the
                // discount is 2.00. The listed total stays at the pre-discount 10.00.
                double priceBeforeDiscount = product.getQuantity() * product.getPricePerItemIncludingChoices(true);
                double priceAfterDiscount = OrderProduct.calculatePriceAfterDiscount(priceBeforeDiscount, product.calculateTotalDiscount());
                discount = discount + (priceBeforeDiscount - priceAfterDiscount);
                total = total + priceBeforeDiscount;
            }
        }
        sb.append("Εκπτώσεις:\n");
        sb.append("  Αριθμός: " + Waiter2Util.quantityToString(discountNumber) + "\n");
        sb.append("  Ποσό: " + Waiter2Util.priceToString(discount) + "\n");
        sb.append("  Σύνολο: " + Waiter2Util.priceToString(total) + "\n");
        sb.append("\n");
    }

    /**
     * Resolves the same single-shift window as the summary report, then delegates to the
     * date-based overload.
     */
    public static String setupPerProduct(Waiter waiter, MyDate myNow, int formIndex,
                        Waiter2AndroidController controller, Waiter2AndroidControllerState state) {
        Date from = state.getRestaurant().getWaiterShiftStartTime(myNow, formIndex);
        Date to = state.getRestaurant().getWaiterShiftEndTime(myNow, formIndex);

        return setupPerProduct(waiter, from, to, controller, state);
    }

    /**
     * Follows the same section layout as setupSums but passes each OrderList directly to the
     * helper instead of a sorted list.
     */
    public static String setupPerProduct(Waiter waiter, Date from, Date to,
                        Waiter2AndroidController controller, Waiter2AndroidControllerState state) {
        StringBuffer sb = new StringBuffer();
        sb.append("--- Στατιστικά ανά προϊόν\n"
                + "από " + KtelJseUtil.formatShortDateShortTime(from) + "\n"
                + "έως " + KtelJseUtil.formatShortDateShortTime(to) + "\n"
                + "\n");
        if (waiter == null || waiter.equals(Waiter.unknownWaiter)) {
            OrderList allOrders = controller.loadOrderList(null, from, to);
            if (allOrders.containsMoreThanOneCreateWaiter()) {
                sb.append("--- Σερβιτόρος: Όλοι ---\n"
                        + "\n");
                addPerProduct(sb, allOrders);
                sb.append("\n");
            }
            List<Waiter> waiters = state.getRestaurant().getWaiters();
            for (Waiter w : waiters) {
                OrderList orders = controller.loadOrderList(w, from, to);
                if (orders.size() > 0) {
                    sb.append("--- Σερβιτόρος: " + w.getLoginNameAndName() + " ---\n"
                            + "\n");
                    addPerProduct(sb, orders);
                    sb.append("\n");
                }
            }
        } else {
            sb.append("--- Σερβιτόρος: " + waiter.getLoginNameAndName() + " ---\n"
                    + "\n");
            OrderList orders = controller.loadOrderList(waiter, from, to);
            addPerProduct(sb, orders);
        }
        return sb.toString();
    }

    /**
     * Merges valid products across all orders by product name into a two-element array of total
     * quantity and total price. Paid lines contribute the amount actually paid, and unpaid lines
     * their price before payment. Lines with equal names are merged even across different orders.
     */
    private static void addPerProduct(StringBuffer sb, OrderList orders) {
        HashMap<String, Double[]> map = new HashMap<String, Double[]>();
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.getOrderAt(i);
            List<OrderProduct> products = order.getValidOrderProductsSorted();
            for (OrderProduct product : products) {
                String name = product.getProductName();
                double quantity = product.getQuantity();
                double price;
                if (product.isPaid()) {
                    price = product.getPricePaid();
                } else {
                    price = product.getTotalPriceBeforePay();
                }
                Double[] value = map.get(name);
                // The first line for a name creates the array, and later lines add to it. For
                // example, one line of quantity 1 at 2.00 and another of quantity 2 at 4.00 end as
                // [3, 6.00].
                if (value == null) {
                    Double[] newValue = new Double[2];
                    newValue[0] = quantity;
                    newValue[1] = price;
                    map.put(name, newValue);
                } else {
                    value[0] = value[0] + quantity;
                    value[1] = value[1] + price;
                }
            }
        }
        List<String> names = new ArrayList<String>(map.keySet());
        // Rows are listed in natural String order of the product name, which is case-sensitive.
        Collections.sort(names);
        for (String name : names) {
            Double[] value = map.get(name);
            double quantity = value[0].doubleValue();
            double price = value[1].doubleValue();
            // Each row is laid out in fixed widths of 15 characters for the name, then 7 each for
            // quantity and price, so columns line up across rows.
            sb.append(Waiter2Util.fixLength(name, 15, false));
            sb.append(Waiter2Util.fixLength(Waiter2Util.quantityToString(quantity), 7, true));
            sb.append(Waiter2Util.fixLength(Waiter2Util.priceToString(price), 7, true));
            sb.append("\n");
        }
    }
}
