/*
 * Holds a list of Order objects and offers lookup, removal and sorted views over it, plus
 * serialization of all the orders as one list. Orders are found by the pair of create terminal id
 * and id, or by table among those not closed. The list is the only state: getOrdersSorted sorts a
 * copy, and every other method reads the list, adds to it, removes from it or, in restore,
 * replaces it.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializableList;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class OrderList implements MySerializable {

    private List<Order> orders;

    /**
     * Leaves orders null until restore fills it.
     */
    public OrderList() {

    }

    /**
     * Uses the given list directly, so later adds and removals show up in the caller's list.
     */
    public OrderList(List<Order> orders) {
        this.orders = orders;
    }

    public void restore(MySerializator serializator) throws MySerializatorException {
        MySerializableList list = serializator.restoreList(Order.class);
        orders = new ArrayList<Order>(list.size());
        for (int i = 0; i < list.size(); i++) {
            orders.add((Order) list.elementAt(i));
        }
    }

    public void store(MySerializator serializator) throws MySerializatorException {
        // The orders are wrapped into one list so restore can read them back with restoreList.
        MySerializableList list = new MyJseSerializableList(Order.class);
        for (Order o : orders) {
            list.add(o);
        }
        serializator.storeMySerializable(list);
    }

    public int size() {
        return orders.size();
    }

    public void addNewOrder(Order order) {
        orders.add(order);
    }

    public Order getOrderAt(int index) {
        return orders.get(index);
    }

    public List<Order> getOrdersSorted() {
        return getOrdersSorted(null);
    }

    /**
     * Copies the orders first, so the stored list keeps its own order.
     */
    public List<Order> getOrdersSorted(Waiter waiterFirst) {
        List<Order> result = new ArrayList<Order>();
        result.addAll(orders);
        Collections.sort(result, new Comparator<Order>() {
            public int compare(Order o1, Order o2) {
                // With a waiter given, that waiter's orders come before everyone else's; within
                // each group, and always when waiterFirst is null, orders go by create time
                // ascending. Example: with waiter 3 first, orders (waiter 5, 10:00) and (waiter 3,
                // 11:00) sort with waiter 3's order first.
                if (waiterFirst != null) {
                    if (o1.getCreateWaiterId() == waiterFirst.getId() && o2.getCreateWaiterId() != waiterFirst.getId()) {
                        return -1;
                    } else if (o1.getCreateWaiterId() != waiterFirst.getId() && o2.getCreateWaiterId() == waiterFirst.getId()) {
                        return 1;
                    }
                }
                return o1.getCreateTime().compareTo(o2.getCreateTime());
            }
        });
        return result;
    }

    /**
     * Returns the first order matching both ids, or null.
     */
    public Order getOrderWithId(long orderCreateTerminalId, long orderId) {
        for (Order order : orders) {
            if (order.getCreateTerminalId() == orderCreateTerminalId && order.getId() == orderId) {
                return order;
            }
        }
        return null;
    }

    /**
     * Only the first open order for the table is returned; closed orders for that table are
     * skipped.
     */
    public Order getOpenOrderWithTableId(int tableId) {
        for (Order order : orders) {
            if (!order.isClosed() && order.getTableId() == tableId) {
                return order;
            }
        }
        return null;
    }

    /**
     * Removes only the first match and returns it, or returns null and leaves the list unchanged.
     */
    public Order removeOrderWithId(long orderCreateTerminalId, long orderId) {
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order.getCreateTerminalId() == orderCreateTerminalId && order.getId() == orderId) {
                orders.remove(i);
                return order;
            }
        }
        return null;
    }

    /**
     * A table id is added once per open order, so a table with two open orders appears twice; the
     * ids follow the list order.
     */
    public List<Integer> getAllTableIdsWithOpenOrders() {
        List<Integer> tables = new ArrayList<Integer>();
        for (Order order : orders) {
            if (!order.isClosed()) {
                tables.add(new Integer(order.getTableId()));
            }
        }
        return tables;
    }

    public boolean containsMoreThanOneCreateWaiter() {
        // With fewer than two orders there cannot be two waiters, so the loop is skipped;
        // otherwise each order is compared with the first, which matches itself.
        if (orders.size() >= 2) {
            long firstWaiterId = orders.get(0).getCreateWaiterId();
            for (Order order : orders) {
                if (order.getCreateWaiterId() != firstWaiterId)
                    return true;
            }
        }
        return false;
    }
}
