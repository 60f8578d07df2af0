/*
 * Records which fields of one order product differ between an old and a new version: choices,
 * priority, quantity, comments and the free flag. Each field is kept as a flag plus an old/new
 * pair, holding sentinel values while unchanged. The generator creates one with both products,
 * calls the matching setter for each differing field, and keeps the change only if
 * isSomethingChanged is true. The quantity direction checks let OrderNote split its changes into
 * increased, decreased and unchanged. store and restore use one fixed field order, putting a null
 * marker before each list and string.
 */
package net.norbedor.waiter2.common.dataobjects;

import java.util.List;
import java.util.Vector;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductChoice;

public class OrderNoteProductChange implements MySerializable
{

    /**
     * The generator creates a change only for two products with the same id, the same canceled
     * state and the same productId.
     */
    private OrderProduct oldProduct;
    private OrderProduct newProduct;

    /**
     * The choice lists are stored by reference, as passed to choicesChanged.
     */
    private boolean choicesChanged;
    // oldChoices and newChoices are null if choicesChanged is false
    private List<ProductChoice> oldChoices;
    private List<ProductChoice> newChoices;

    private boolean priorityChanged;
    // oldPriority and newPriority are -1 if priorityChanged is false
    private int oldPriority;
    private int newPriority;

    /**
     * -1 is only a placeholder; the direction checks test quantityChanged first, so the
     * placeholders are never compared as real quantities.
     */
    private boolean quantityChanged;
    // oldQuantity and newQuantity are -1 if quantityChanged is false
    private double oldQuantity;
    private double newQuantity;

    private boolean commentsChanged;
    // oldComments and newComments are null if commentsChanged is false
    private String oldComments;
    private String newComments;

    private boolean freeChanged;
    // oldFree and newFree are false if freeChanged is false
    private boolean oldFree;
    private boolean newFree;

    /**
     * Needed in order to serializate
     */
    public OrderNoteProductChange()
    {
    }

    /**
     * Sets every pair to its sentinel so that store can always write all fields.
     */
    public OrderNoteProductChange(OrderProduct oldProduct, OrderProduct newProduct)
    {
        this.oldProduct = oldProduct;
        this.newProduct = newProduct;

        choicesChanged = false;
        oldChoices = null;
        newChoices = null;

        priorityChanged = false;
        oldPriority = -1;
        newPriority = -1;

        quantityChanged = false;
        oldQuantity = -1;
        newQuantity = -1;

        commentsChanged = false;
        oldComments = null;
        newComments = null;

        freeChanged = false;
        oldFree = false;
        newFree = false;
    }

    /**
     * Mirrors store field for field. Each nullable list or string is preceded by a boolean that is
     * true when it was null, and each non-null list is preceded by its count.
     */
    @Override
    public void restore(MySerializator serializator) throws MySerializatorException
    {
        oldProduct = (OrderProduct) serializator.restoreMySerializable(OrderProduct.class);
        newProduct = (OrderProduct) serializator.restoreMySerializable(OrderProduct.class);

        choicesChanged = serializator.restoreBoolean();
        // When true, no count or elements follow for the old choices.
        boolean oldChoicesIsNull = serializator.restoreBoolean();
        if (oldChoicesIsNull) oldChoices = null;
        else {
            int n = serializator.restoreInt();
            oldChoices = new Vector<ProductChoice>(n);
            for (int i=0; i<n; i++) {
                oldChoices.add((ProductChoice)serializator.restoreMySerializable(ProductChoice.class));
            }
        }
        boolean newChoicesIsNull = serializator.restoreBoolean();
        if (newChoicesIsNull) newChoices = null;
        else {
            int n = serializator.restoreInt();
            newChoices = new Vector<ProductChoice>(n);
            for (int i=0; i<n; i++) {
                newChoices.add((ProductChoice)serializator.restoreMySerializable(ProductChoice.class));
            }
        }

        priorityChanged = serializator.restoreBoolean();
        oldPriority = serializator.restoreInt();
        newPriority = serializator.restoreInt();

        quantityChanged = serializator.restoreBoolean();
        // Quantities travel as doubles, matching storeDouble in store.
        oldQuantity = serializator.restoreDouble();
        newQuantity = serializator.restoreDouble();

        commentsChanged = serializator.restoreBoolean();
        boolean oldCommentsIsNull = serializator.restoreBoolean();
        if (oldCommentsIsNull) oldComments = null;
        else oldComments = serializator.restoreString();
        boolean newCommentsIsNull = serializator.restoreBoolean();
        if (newCommentsIsNull) newComments = null;
        else newComments = serializator.restoreString();

        freeChanged = serializator.restoreBoolean();
        oldFree = serializator.restoreBoolean();
        newFree = serializator.restoreBoolean();
    }

    /**
     * Both products are written with no null marker in front, so both must be non-null.
     */
    @Override
    public void store(MySerializator serializator) throws MySerializatorException
    {
        serializator.storeMySerializable(oldProduct);
        serializator.storeMySerializable(newProduct);

        serializator.storeBoolean(choicesChanged);
        // Writes true for null, so the restore side reads this value as "is null".
        serializator.storeBoolean(oldChoices==null);
        if (oldChoices!=null) {
            serializator.storeInt(oldChoices.size());
            for (ProductChoice c : oldChoices) serializator.storeMySerializable(c);
        }
        serializator.storeBoolean(newChoices==null);
        if (newChoices!=null) {
            serializator.storeInt(newChoices.size());
            for (ProductChoice c : newChoices) serializator.storeMySerializable(c);
        }

        serializator.storeBoolean(priorityChanged);
        serializator.storeInt(oldPriority);
        serializator.storeInt(newPriority);

        serializator.storeBoolean(quantityChanged);
        serializator.storeDouble(oldQuantity);
        serializator.storeDouble(newQuantity);

        serializator.storeBoolean(commentsChanged);
        // Comments use the same null-marker scheme as the choice lists, but with no count.
        serializator.storeBoolean(oldComments==null);
        if (oldComments!=null) {
            serializator.storeString(oldComments);
        }
        serializator.storeBoolean(newComments==null);
        if (newComments!=null) {
            serializator.storeString(newComments);
        }

        serializator.storeBoolean(freeChanged);
        serializator.storeBoolean(oldFree);
        serializator.storeBoolean(newFree);
    }

    /**
     * The setters may be called in any order; calling one twice overwrites its earlier pair.
     */
    public void choicesChanged(List<ProductChoice> oldChoices, List<ProductChoice> newChoices)
    {
        this.oldChoices = oldChoices;
        this.newChoices = newChoices;
        choicesChanged = true;
    }

    public void priorityChanged(int oldPriority, int newPriority)
    {
        this.oldPriority = oldPriority;
        this.newPriority = newPriority;
        priorityChanged = true;
    }

    /**
     * When the new quantity is smaller, the generator also records a separate QuantityDecrease for
     * the drop in quantity.
     */
    public void quantityChanged(double oldQuantity, double newQuantity)
    {
        this.oldQuantity = oldQuantity;
        this.newQuantity = newQuantity;
        quantityChanged = true;
    }

    public void commentsChanged(String oldComments, String newComments)
    {
        this.oldComments = oldComments;
        this.newComments = newComments;
        commentsChanged = true;
    }

    public void freeChanged(boolean oldFree, boolean newFree)
    {
        this.oldFree = oldFree;
        this.newFree = newFree;
        freeChanged = true;
    }

    /**
     * The generator adds the change to a note only when this is true.
     */
    public boolean isSomethingChanged()
    {
        return choicesChanged ||
               priorityChanged ||
               quantityChanged ||
               commentsChanged ||
               freeChanged;
    }

    /**
     * True only when quantity is the single changed field. Example: quantity 2 to 3 with changed
     * comments gives false.
     */
    public boolean isQuantityOnlyChanged()
    {
        return !choicesChanged &&
               !priorityChanged &&
               quantityChanged &&
               !commentsChanged &&
               !freeChanged;
    }

    /**
     * True only when the free flag is the single changed field.
     */
    public boolean isFreeOnlyChanged()
    {
        return !choicesChanged &&
               !priorityChanged &&
               !quantityChanged &&
               !commentsChanged &&
               freeChanged;
    }

    public OrderProduct getOldProduct()
    {
        return oldProduct;
    }

    public OrderProduct getNewProduct()
    {
        return newProduct;
    }

    public boolean isChoicesChanged()
    {
        return choicesChanged;
    }

    public List<ProductChoice> getOldChoices()
    {
        return oldChoices;
    }

    public List<ProductChoice> getNewChoices()
    {
        return newChoices;
    }

    public boolean isPriorityChanged()
    {
        return priorityChanged;
    }

    public int getOldPriority()
    {
        return oldPriority;
    }

    public int getNewPriority()
    {
        return newPriority;
    }

    public boolean isQuantityChanged()
    {
        return quantityChanged;
    }

    /**
     * Example: 2.0 to 3.0 gives true here and false for isQuantityDecreased; an unchanged quantity
     * gives false for both, because the flag is unset.
     */
    public boolean isQuantityIncreased()
    {
        return quantityChanged &&
               newQuantity > oldQuantity;
    }

    public boolean isQuantityDecreased()
    {
        return quantityChanged &&
               newQuantity < oldQuantity;
    }

    /**
     * Returns -1 when quantityChanged is false.
     */
    public double getOldQuantity()
    {
        return oldQuantity;
    }

    public double getNewQuantity()
    {
        return newQuantity;
    }

    public boolean isCommentsChanged()
    {
        return commentsChanged;
    }

    public String getOldComments()
    {
        // Null when commentsChanged is false.
        return oldComments;
    }

    public String getNewComments()
    {
        return newComments;
    }

    public boolean isFreeChanged()
    {
        return freeChanged;
    }

    public boolean getOldFree()
    {
        return oldFree;
    }

    public boolean getNewFree()
    {
        return newFree;
    }

}
