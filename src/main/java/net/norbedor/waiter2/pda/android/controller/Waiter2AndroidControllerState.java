/*
 * Holds the session data shared by the controller, storage and senders: the loaded restaurant and
 * catalog, the logged-in waiter, and the current selections. The selections are the order being
 * edited, the order opened read-only, the order line being built, and the chosen product and
 * category. Every field is volatile, so a write on one thread is seen by later reads on others.
 * There is no lock across fields, so a reader may see one field updated and another not yet.
 */
package net.norbedor.waiter2.pda.android.controller;

import gr.cyralix.ktel.common.util.MyLoggerInterface;

import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCategory;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class Waiter2AndroidControllerState {
    private volatile Restaurant restaurant;
    private volatile ProductCatalog catalog;
    /**
     * A null value means no waiter is signed in, and isWaiterLoggedIn tests exactly that.
     */
    private volatile Waiter waiterLoggedIn;
    private volatile Order selectedOrder;
    /**
     * Set when tableSelected opens an order the waiter did not create, kept apart from the
     * editable selectedOrder.
     */
    private volatile Order selectedOrderToShow;
    /**
     * Filled by createOrderProduct and cleared by saveOrderProductRequested before the line is
     * added to the order.
     */
    private volatile OrderProduct selectedOrderProduct;
    private volatile Product selectedProduct;
    private volatile ProductCategory selectedProductCategory;

    public Waiter2AndroidControllerState(MyLoggerInterface logger) {
        logger.debug("Constructing State");
        waiterLoggedIn = null;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setCatalog(ProductCatalog catalog) {
        this.catalog = catalog;
    }

    public ProductCatalog getCatalog() {
        return catalog;
    }

    public void setWaiterLoggedIn(Waiter waiterLoggedIn) {
        this.waiterLoggedIn = waiterLoggedIn;
    }

    public boolean isWaiterLoggedIn() {
        return waiterLoggedIn != null;
    }

    public Waiter getWaiterLoggedIn() {
        return waiterLoggedIn;
    }

    public void setSelectedOrder(Order selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    public Order getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrderProduct(OrderProduct selectedOrderProduct) {
        this.selectedOrderProduct = selectedOrderProduct;
    }

    public OrderProduct getSelectedOrderProduct() {
        return selectedOrderProduct;
    }

    public void setSelectedProductCategory(ProductCategory selectedProductCategory) {
        this.selectedProductCategory = selectedProductCategory;
    }

    public ProductCategory getSelectedProductCategory() {
        return selectedProductCategory;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedOrderToShow(Order selectedOrderToShow) {
        this.selectedOrderToShow = selectedOrderToShow;
    }

    public Order getSelectedOrderToShow() {
        return selectedOrderToShow;
    }
}
