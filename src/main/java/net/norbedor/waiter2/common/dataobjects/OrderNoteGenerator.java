package net.norbedor.waiter2.common.dataobjects;

import java.util.List;
import java.util.Vector;

/**
 * Compares an old and a new version of an order. The new order is cloned and
 * its split order products are merged before the comparison.
 */
public class OrderNoteGenerator
{

    private Order oldOrder;
    private Order newOrder;

    private List<QuantityDecrease> quantityDecreases;

    /**
     * oldOrder may be null, meaning the order is new. newOrder must not be null, because it is
     * cloned.
     */
    public OrderNoteGenerator(Order oldOrder, Order newOrder)
    {
        this.oldOrder = oldOrder;
        // The clone is merged below, so the caller's newOrder keeps its split products. The note
        // refers to the merged clone.
        this.newOrder = newOrder.cloneOrder();

        quantityDecreases = new Vector<QuantityDecrease>();

        // Merging must happen before any comparison, so split parts of one product are matched
        // against the old order as one product.
        this.newOrder.mergeSplitedOrderProducts();
    }

    /**
     * Generate orderNote and the quantityDecreases List<QuantityDecrease>
     *
     * @return a new OrderNote containing the differences between oldOrder and newOrder,
     * or null if there is no difference; if oldOrder is null, a note for a new order
     */
    public OrderNote generateOrderNoteAndQuantityDecreases()
    {

        OrderNote note;
        if (oldOrder!=null) {

            note = new OrderNote(oldOrder, newOrder);

            // table changes

            if (newOrder.getTableId() != oldOrder.getTableId()) {
                note.tableChanged(oldOrder.getTableId(), newOrder.getTableId());
            }

            // number of persons changes

            if (newOrder.getNumberOfPersons() != oldOrder.getNumberOfPersons()) {
                note.numberOfPersonsChanged(oldOrder.getNumberOfPersons(), newOrder.getNumberOfPersons());
            }

            // take away changes

            if (newOrder.isTakeAway() != oldOrder.isTakeAway()) {
                note.isTakeAwayChanged(oldOrder.isTakeAway(), newOrder.isTakeAway());
            }

            // deleted products

            for (OrderProduct p : oldOrder.orderProducts) {
                // Products are matched by creating terminal id plus id, not by position. Any old
                // product with no match in the new order counts as deleted.
                if (newOrder.getOrderProductById(p.getCreateTerminalId(), p.getId()) == null) {
                    note.addDeletedProduct(p);
                }
            }

            // new products

            for (OrderProduct p : newOrder.orderProducts) {
                // A product that is both new and already canceled is not reported at all.
                if (oldOrder.getOrderProductById(p.getCreateTerminalId(), p.getId()) == null && !p.isCanceled()) {
                    note.addNewProduct(p);
                }
            }

            // product changes

            for (OrderProduct p : newOrder.orderProducts) {
                // Only products present in both versions reach the detailed comparison.
                OrderProduct old = oldOrder.getOrderProductById(p.getCreateTerminalId(), p.getId());
                if (old!=null) { // product was not a new one

                    generateNoteChangesAndQuantityDecreases(note, old, p);
                }
            }

            // Callers get null when nothing differs, so they must check for it.
            if (!note.isSomethingChanged()) note = null;

        } else {

            // A new order always yields a note, with no difference check.
            note = new OrderNote(null, newOrder);
        }

        return note;
    }

    private void generateNoteChangesAndQuantityDecreases(OrderNote note, OrderProduct oldProduct, OrderProduct newProduct)
    {
        // A change in canceled state takes precedence. Any other differences on the same product
        // are not recorded. A cancel is reported with the old product and the new reason.
        if (newProduct.canceled!=oldProduct.canceled) {
            // cancelled or resurrected product
            if (newProduct.canceled) note.addCanceledProduct(oldProduct, newProduct.canceledReason);
            else note.addNewProduct(newProduct);
        } else if (newProduct.productId!=oldProduct.productId) {
            // product id changed
            note.addDeletedProduct(oldProduct);
            // A changed product id is shown as the old product deleted and the new one added, not
            // as a product change.
            note.addNewProduct(newProduct);
        } else {
            // Built eagerly, but added to the note only if at least one field differs.
            OrderNoteProductChange change = new OrderNoteProductChange(oldProduct, newProduct);

            // List equals compares element by element in order, so reordered choices count as a
            // change.
            if (!newProduct.choices.equals(oldProduct.choices)) {
                change.choicesChanged(oldProduct.choices, newProduct.choices);
            }

            if (newProduct.priority!=oldProduct.priority) {
                change.priorityChanged(oldProduct.priority, newProduct.priority);
            }

            if (newProduct.quantity!=oldProduct.quantity) {
                change.quantityChanged(oldProduct.quantity, newProduct.quantity);
                if (newProduct.quantity<oldProduct.quantity) {
                    // Records the product from the new order. For example, quantity going from 5
                    // to 3 records a decrease of 2. Increases are not recorded here.
                    quantityDecreases.add( new QuantityDecrease(newProduct, oldProduct.quantity - newProduct.quantity) );
                }
            }

            // Requires oldProduct.comments to be non-null.
            if (!newProduct.comments.equals(oldProduct.comments)) {
                change.commentsChanged(oldProduct.comments, newProduct.comments);
            }

            if (newProduct.free!=oldProduct.free) {
                change.freeChanged(oldProduct.free, newProduct.free);
            }

            if (change.isSomethingChanged()) note.addProductChange(change);
        }
    }

    /**
     * Empty until generateOrderNoteAndQuantityDecreases runs. Each further run appends the same
     * decreases again.
     */
    public List<QuantityDecrease> getQuantityDecreases()
    {
        return quantityDecreases;
    }

    /**
     * Class describing an order product quantity decrease:
     * the order product of the new order and the amount its quantity was decreased by.
     */
    public static class QuantityDecrease
    {

        private OrderProduct orderProduct;
        private double decrease;

        public QuantityDecrease(OrderProduct orderProduct, double decrease)
        {
            this.orderProduct = orderProduct;
            this.decrease = decrease;
        }

        public OrderProduct getOrderProduct()
        {
            return orderProduct;
        }

        public double getDecrease()
        {
            return decrease;
        }
    }

}
