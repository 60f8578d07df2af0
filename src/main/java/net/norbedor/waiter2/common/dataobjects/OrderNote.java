/*
 * Records how one version of an order differs from another. Header changes (table, number of
 * persons, take-away) are each kept as a flag plus an old/new pair. Product changes go into four
 * collections: deleted, canceled with their reason, newly added, and per-product field changes.
 * OrderNoteGenerator builds a note with the two-argument constructor, calls the change setters and
 * add methods, and discards the note when isSomethingChanged is false. A null old order marks a
 * brand-new order, and the change checks count that as a change. store and restore write and read
 * every field in one fixed order so a note can be sent and rebuilt.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;

public class OrderNote implements MySerializable
{

    /**
     * Null means the order is new; isNewOrder tests exactly this, and store writes a flag in front
     * of it so restore knows whether an Order follows.
     */
    private Order oldOrder;
    private Order newOrder;

    /**
     * Starts at 0 in the constructor and is only changed through setNumber; nothing here assigns
     * or checks it otherwise.
     */
    private long number;

    private boolean tableChanged;
    // oldTableId and newTableId are -1 if tableChanged is false
    private int oldTableId;
    private int newTableId;

    private boolean numberOfPersonsChanged;
    // oldNumberOfPersons and newNumberOfPersons are -1 if numberOfPersonsChanged is false
    private int oldNumberOfPersons;
    private int newNumberOfPersons;

    private boolean isTakeAwayChanged;
    // oldIsTakeAway and newIsTakeAway are false if isTakeAwayChanged is false
    private boolean oldIsTakeAway;
    private boolean newIsTakeAway;

    /**
     * The constructor builds ArrayList and HashMap instances, while restore builds Vector and
     * Hashtable. The getters return these live collections, so a caller that modifies them
     * modifies the note.
     */
    private List<OrderProduct> deletedProducts;
    // key: canceled product, value: canceled reason
    private Map<OrderProduct, String> canceledProducts;
    // new added products (not the cancelled ones)
    private List<OrderProduct> newProducts;
    /**
     * The generator adds a change here only when that change reports isSomethingChanged, so each
     * entry has at least one changed field.
     */
    private List<OrderNoteProductChange> productChanges;

    /**
     * Needed in order to serializate
     */
    public OrderNote()
    {
    }

    /**
     * oldOrder can be null indicating that the order is newly created
     */
    public OrderNote(Order oldOrder, Order newOrder)
    {
        // Both orders are kept by reference, not copied; the generator passes its own clone of the
        // new order here.
        this.oldOrder = oldOrder;
        this.newOrder = newOrder;

        number = 0;

        // The sentinel values are set even when nothing changed, because store always writes every
        // pair, flagged or not.
        tableChanged=false;
        oldTableId = -1;
        newTableId = -1;

        numberOfPersonsChanged = false;
        oldNumberOfPersons = -1;
        newNumberOfPersons = -1;

        isTakeAwayChanged = false;
        oldIsTakeAway = false;
        newIsTakeAway = false;

        deletedProducts = new ArrayList<OrderProduct>();
        canceledProducts = new HashMap<OrderProduct, String>();
        newProducts = new ArrayList<OrderProduct>();
        productChanges = new ArrayList<OrderNoteProductChange>();
    }

    /**
     * Must read fields in exactly the order store writes them; if either method changes alone,
     * every later field is read from the wrong position.
     */
    @Override
    public void restore(MySerializator serializator) throws MySerializatorException
    {
        // The stored boolean is true when the old order was null, in which case no Order value
        // follows in the stream.
        boolean oldOrderIsNull = serializator.restoreBoolean();
        if (oldOrderIsNull) oldOrder = null;
        else oldOrder = (Order) serializator.restoreMySerializable(Order.class);
        newOrder = (Order) serializator.restoreMySerializable(Order.class);

        number = serializator.restoreLong();

        tableChanged = serializator.restoreBoolean();
        oldTableId = serializator.restoreInt();
        newTableId = serializator.restoreInt();

        numberOfPersonsChanged = serializator.restoreBoolean();
        oldNumberOfPersons = serializator.restoreInt();
        newNumberOfPersons = serializator.restoreInt();

        isTakeAwayChanged = serializator.restoreBoolean();
        oldIsTakeAway = serializator.restoreBoolean();
        newIsTakeAway = serializator.restoreBoolean();

        int n;
        int i;

        // Each collection is preceded by its element count; a count of 0 yields an empty
        // collection and the loop does not run.
        n = serializator.restoreInt();
        deletedProducts = new Vector<OrderProduct>(n);
        for (i=0; i<n; i++) deletedProducts.add((OrderProduct)serializator.restoreMySerializable(OrderProduct.class));

        n = serializator.restoreInt();
        // After restore this is a Hashtable, which throws NullPointerException on a null key or a
        // null reason.
        canceledProducts = new Hashtable<OrderProduct, String>(n);
        for (i=0; i<n; i++) {
            // The product is read before its reason, matching the pairwise order in store.
            canceledProducts.put((OrderProduct)serializator.restoreMySerializable(OrderProduct.class), serializator.restoreString());
        }

        n = serializator.restoreInt();
        newProducts = new Vector<OrderProduct>(n);
        for (i=0; i<n; i++) newProducts.add((OrderProduct)serializator.restoreMySerializable(OrderProduct.class));

        n = serializator.restoreInt();
        productChanges = new Vector<OrderNoteProductChange>(n);
        for (i=0; i<n; i++) productChanges.add((OrderNoteProductChange)serializator.restoreMySerializable(OrderNoteProductChange.class));
    }

    /**
     * newOrder is written with no null flag in front of it, so it must be non-null here, unlike
     * oldOrder.
     */
    @Override
    public void store(MySerializator serializator) throws MySerializatorException
    {
        serializator.storeBoolean(oldOrder==null);
        if (oldOrder!=null) serializator.storeMySerializable(oldOrder);
        serializator.storeMySerializable(newOrder);

        serializator.storeLong(number);

        serializator.storeBoolean(tableChanged);
        serializator.storeInt(oldTableId);
        serializator.storeInt(newTableId);

        serializator.storeBoolean(numberOfPersonsChanged);
        serializator.storeInt(oldNumberOfPersons);
        serializator.storeInt(newNumberOfPersons);

        serializator.storeBoolean(isTakeAwayChanged);
        serializator.storeBoolean(oldIsTakeAway);
        serializator.storeBoolean(newIsTakeAway);

        serializator.storeInt(deletedProducts.size());
        for (OrderProduct p : deletedProducts) {
            serializator.storeMySerializable(p);
        }

        // Each canceled entry is written as product then reason; map iteration order is not fixed,
        // but restore rebuilds a map, so the order does not matter.
        Set<OrderProduct> keys = canceledProducts.keySet();
        serializator.storeInt(keys.size());
        for (OrderProduct p : keys) {
            serializator.storeMySerializable(p);
            serializator.storeString( canceledProducts.get(p) );
        }

        serializator.storeInt(newProducts.size());
        for (OrderProduct p : newProducts) {
            serializator.storeMySerializable(p);
        }

        serializator.storeInt(productChanges.size());
        for (OrderNoteProductChange p : productChanges) {
            serializator.storeMySerializable(p);
        }
    }

    public void setNumber(long number)
    {
        this.number = number;
    }

    public long getNumber()
    {
        return number;
    }

    /**
     * Sets the flag together with the pair; a second call overwrites the earlier pair. The
     * generator calls this only when the two table ids differ.
     */
    public void tableChanged(int oldTableId, int newTableId)
    {
        this.oldTableId = oldTableId;
        this.newTableId = newTableId;
        tableChanged = true;
    }

    public void numberOfPersonsChanged(int oldNumberOfPersons, int newNumberOfPersons)
    {
        this.oldNumberOfPersons = oldNumberOfPersons;
        this.newNumberOfPersons = newNumberOfPersons;
        numberOfPersonsChanged = true;
    }

    public void isTakeAwayChanged(boolean oldIsTakeAway, boolean newIsTakeAway)
    {
        this.oldIsTakeAway = oldIsTakeAway;
        this.newIsTakeAway = newIsTakeAway;
        isTakeAwayChanged = true;
    }

    public void addDeletedProduct(OrderProduct deletedProduct)
    {
        deletedProducts.add(deletedProduct);
    }

    public void addCanceledProduct(OrderProduct canceledProduct, String canceledReason)
    {
        canceledProducts.put(canceledProduct, canceledReason);
    }

    public void addNewProduct(OrderProduct newProduct)
    {
        newProducts.add(newProduct);
    }

    public void addProductChange(OrderNoteProductChange change)
    {
        productChanges.add(change);
    }

    /**
     * A new order always counts as changed, because both helper checks start with isNewOrder; the
     * generator returns null instead of a note when this is false.
     */
    public boolean isSomethingChanged()
    {
        return infoChanged() || productsChanged();
    }

    /**
     * True only for an existing order whose sole change is a non-empty newProducts list. Example:
     * two added products plus a table change gives false, and a new order gives false because
     * infoChanged is true for it.
     */
    public boolean onlyNewProductsAdded()
    {
        return !infoChanged() &&
               deletedProducts.isEmpty() &&
               canceledProducts.isEmpty() &&
               !newProducts.isEmpty() &&
               productChanges.isEmpty();
    }

    public boolean isNewOrder()
    {
        return oldOrder==null;
    }

    public Order getOldOrder()
    {
        return oldOrder;
    }

    public Order getNewOrder()
    {
        return newOrder;
    }

    public boolean isTableChanged()
    {
        return tableChanged;
    }

    public int getOldTableId()
    {
        return oldTableId;
    }

    public int getNewTableId()
    {
        return newTableId;
    }

    public boolean isNumberOfPersonsChanged()
    {
        return numberOfPersonsChanged;
    }

    public int getOldNumberOfPersons()
    {
        return oldNumberOfPersons;
    }

    public int getNewNumberOfPersons()
    {
        return newNumberOfPersons;
    }

    public boolean isTakeAwayChanged()
    {
        return isTakeAwayChanged;
    }

    public boolean getOldIsTakeAway()
    {
        return oldIsTakeAway;
    }

    public boolean getNewIsTakeAway()
    {
        return newIsTakeAway;
    }

    public List<OrderProduct> getDeletedProducts()
    {
        return deletedProducts;
    }

    public Map<OrderProduct, String> getCanceledProducts()
    {
        return canceledProducts;
    }

    public List<OrderProduct> getNewProducts()
    {
        return newProducts;
    }

    /**
     * Builds a fresh list on each call, keeping the original order of productChanges; a change
     * appears here only if its quantity flag is set and the new quantity is smaller.
     */
    public List<OrderNoteProductChange> getProductChangesWithQuantityDecreased()
    {
        List<OrderNoteProductChange> list = new Vector<OrderNoteProductChange>(productChanges.size());
        for (OrderNoteProductChange c : productChanges) {
            if (c.isQuantityDecreased()) {
                list.add(c);
            }
        }
        return list;
    }

    public List<OrderNoteProductChange> getProductChangesWithQuantityIncreased()
    {
        List<OrderNoteProductChange> list = new Vector<OrderNoteProductChange>(productChanges.size());
        for (OrderNoteProductChange c : productChanges) {
            if (c.isQuantityIncreased()) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Collects changes whose quantity flag is unset, which covers choices, priority, comment or
     * free changes with the quantity left as it was.
     */
    public List<OrderNoteProductChange> getProductChangesWithNoQuantityChange()
    {
        List<OrderNoteProductChange> list = new Vector<OrderNoteProductChange>(productChanges.size());
        for (OrderNoteProductChange c : productChanges) {
            if (!c.isQuantityChanged()) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Header changes count only if the old or new order holds a product of this producer; each
     * product collection counts if any member concerns it. Checks run left to right and stop at
     * the first true. Example: a moved table with a producer-5 dish in the new order gives true
     * for 5, even with no product changes.
     */
    public boolean concernsProducerWithId(int producerId, ProductCatalog catalog)
    {
        return ( infoChanged() &&
                 orderConcernsProducerWithId(producerId, catalog) )
               ||
               productsConcernProducerWithId((Collection<OrderProduct>)deletedProducts, producerId, catalog)
               ||
               productsConcernProducerWithId(canceledProducts.keySet(), producerId, catalog)
               ||
               productsConcernProducerWithId((Collection<OrderProduct>)newProducts, producerId, catalog)
               ||
               productsConcernProducerWithId(productChanges, producerId, catalog);
    }

    /**
     * Header-level changes; being a new order counts as one, so a new order is always
     * info-changed.
     */
    private boolean infoChanged()
    {
        return isNewOrder()           ||
               tableChanged           ||
               numberOfPersonsChanged ||
               isTakeAwayChanged;
    }

    /**
     * A new order counts here as well, so isSomethingChanged is true for every new-order note.
     */
    private boolean productsChanged()
    {
        return isNewOrder()             ||
               !deletedProducts.isEmpty() ||
               !canceledProducts.isEmpty() ||
               !newProducts.isEmpty()     ||
               !productChanges.isEmpty();
    }

    /**
     * For a new order this counts every product of the new order. Otherwise it counts one per set
     * header flag plus one per entry in each product collection. Example: a table change, 2
     * deleted products and 1 product change give 1 + 2 + 1 = 4.
     */
    public int length()
    {
        return isNewOrder()
               ? newOrder.getNumberOfAllOrderProducts()
               // each changed info flag counts as one line (true=1, false=0)
               : (tableChanged ? 1 : 0) +
                 (numberOfPersonsChanged ? 1 : 0) +
                 (isTakeAwayChanged ? 1 : 0) +
                 deletedProducts.size() +
                 canceledProducts.size() +
                 newProducts.size() +
                 productChanges.size();
    }

    /**
     * oldOrder is null-checked because new orders have none; newOrder is used directly.
     */
    private boolean orderConcernsProducerWithId(int producerId, ProductCatalog catalog)
    {
        return ( oldOrder!=null && oldOrder.hasProductsThanConcernProducerWithId(producerId, catalog) )
               ||
               newOrder.hasProductsThanConcernProducerWithId(producerId, catalog);
    }

    /**
     * Stops at the first product whose catalog product concerns the producer; an empty collection
     * gives false.
     */
    private boolean productsConcernProducerWithId(Collection<OrderProduct> products, int producerId, ProductCatalog catalog)
    {
        boolean concerns = false;
        for (OrderProduct p : products) {
            if ( p.getProduct(catalog).concernsProducerWithId(producerId) ) {
                concerns = true;
                break;
            }
        }
        return concerns;
    }

    /**
     * A change concerns the producer if either the old or the new version of the order product
     * does.
     */
    private boolean productsConcernProducerWithId(List<OrderNoteProductChange> changes, int producerId, ProductCatalog catalog)
    {
        boolean concerns = false;
        for (OrderNoteProductChange c : changes) {
            if ( c.getOldProduct().getProduct(catalog).concernsProducerWithId(producerId) ||
                 c.getNewProduct().getProduct(catalog).concernsProducerWithId(producerId) )
            {
                concerns = true;
                break;
            }
        }
        return concerns;
    }

}
