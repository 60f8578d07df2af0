/*
 * Holds a bill for an order: its id, the Order, the products billed and a discount. It serializes
 * them as id, order, product count, each product in turn, then the discount. The products can be
 * read back in their stored order or reordered by VAT percentage.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class OrderBill implements MySerializable {

    private long id;
    private Order order;
    private List<OrderProduct> orderProducts;
    private double discount;

    public OrderBill() {

    }

    /**
     * The product list is kept by reference, so sorting it later also reorders the caller's list.
     */
    public OrderBill(long id, Order order, List<OrderProduct> orderProducts, double discount) {
        this.id = id;
        this.order = order;
        this.orderProducts = orderProducts;
        this.discount = discount;
    }

    public void restore(MySerializator serializator) throws MySerializatorException {
        this.id = serializator.restoreLong();
        this.order = (Order)serializator.restoreMySerializable(Order.class);
        // The count written by store tells how many products follow, so the count and the product
        // writes must stay in step.
        int n = serializator.restoreInt();
        this.orderProducts = new Vector<OrderProduct>(n);
        for (int i = 0 ; i < n ; i++) {
            this.orderProducts.add((OrderProduct)serializator.restoreMySerializable(OrderProduct.class));
        }
        this.discount = serializator.restoreDouble();
    }

    public void store(MySerializator serializator) throws MySerializatorException {
        serializator.storeLong(id);
        serializator.storeMySerializable(order);
        serializator.storeInt(orderProducts.size());
        for (OrderProduct p : orderProducts) {
            serializator.storeMySerializable(p);
        }
        serializator.storeDouble(discount);
    }

    public long getId() {
        return id;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Returns the live list, so after getOrderProductsSortedByVat has run it is in VAT order as
     * well.
     */
    public List<OrderProduct> getOrderProducts() {
        return orderProducts;
    }

    /**
     * Sort the orderProducts in place by VatPercentage, highest first.
     * @return the sorted orderProducts
     */
    public List<OrderProduct> getOrderProductsSortedByVat() {
        Collections.sort(orderProducts, new Comparator<OrderProduct>(){
            public int compare(OrderProduct p1, OrderProduct p2) {
                // Example: percentages 13, 24, 13 sort to 24, 13, 13; the two 13 entries keep
                // their prior order because ties return 0 and the sort is stable.
                return (p1.getVatPercentage() > p2.getVatPercentage() ? -1 : (p1.getVatPercentage() < p2.getVatPercentage() ? 1 : 0));
            }
        });
        return orderProducts;
    }

    public double getDiscount() {
        return discount;
    }
}
