/*
 * Represents a restaurant order as a set of creation fields, last-edit fields, table and guest
 * details, a list of ordered products, a closed flag and extra properties, and writes it to or
 * reads it from a MySerializator in one fixed field order. The four creation fields (id, create
 * time, create waiter id, create terminal id) form the identity used by equals and getKey, and
 * hashCode uses two of them. Waiter and table objects are not held; they are looked up by id in a
 * Restaurant the caller passes in. Products split from an earlier product can be merged back into
 * it, and cloneOrderBase gives a copy with cloned products and properties.
 */
package net.norbedor.waiter2.common.dataobjects;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializableList;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class OrderBase implements MySerializable {

    private long id;
    private Date createTime;
    private int createWaiterId;
    private long createTerminalId;
    private Date lastEditTime;
    private int lastEditWaiterId;
    private long lastEditTerminalId;
    private int tableId;
    private int numberOfPersons;
    private boolean isTakeAway;
    /**
     * The list is a Vector when built by the short constructor or by cloneOrderBase, an ArrayList
     * after restore, or whatever list the full constructor is given; the methods here change it in
     * place.
     */
    protected List<OrderProduct> orderProducts;
    private boolean closed;
    private Date timeClosed;
    private MySerializableProperties properties;

    /**
     * Leaves every object field null; restore must run before store or any method that reads the
     * dates, the product list or the properties, or a NullPointerException follows.
     */
    public OrderBase() {
        
    }
    
    /**
     * Starts a fresh open order: the last-edit fields copy the creation fields, persons is zero
     * and the product list is empty. timeClosed is set to createTime although the order is not
     * closed, so isClosed, not timeClosed, tells whether it is closed.
     */
    public OrderBase(long id, Date createTime, int createWaiterId, long createTerminalId, int tableId) {
        this.id = id;
        this.createTime = createTime;
        this.createWaiterId = createWaiterId;
        this.createTerminalId = createTerminalId;
        this.lastEditTime = createTime;
        this.lastEditWaiterId = createWaiterId;
        this.lastEditTerminalId = createTerminalId;
        this.tableId = tableId;
        this.numberOfPersons = 0;
        this.isTakeAway = false;
        this.orderProducts = new Vector<OrderProduct>();
        this.closed = false;
        this.timeClosed = createTime;
        this.properties = new MySerializableProperties();
    }

    /**
     * Keeps the given product list and properties by reference rather than copying them; a null
     * properties is replaced by an empty one so getProperties, store and cloneOrderBase have an
     * object to use.
     */
    public OrderBase(long id, Date createTime, int createWaiterId, long createTerminalId,
                    Date lastEditTime, int lastEditWaiterId, long lastEditTerminalId, int tableId,
                     int numberOfPersons, boolean isTakeAway, List<OrderProduct> orderProducts,
                     boolean closed, Date timeClosed, MySerializableProperties properties)
    {
        this.id = id;
        this.createTime = createTime;
        this.createWaiterId = createWaiterId;
        this.createTerminalId = createTerminalId;
        this.lastEditTime = lastEditTime;
        this.lastEditWaiterId = lastEditWaiterId;
        this.lastEditTerminalId = lastEditTerminalId;
        this.tableId = tableId;
        this.numberOfPersons = numberOfPersons;
        this.isTakeAway = isTakeAway;
        this.orderProducts = orderProducts;
        this.closed = closed;
        this.timeClosed = timeClosed;
        if (properties == null) {
            this.properties = new MySerializableProperties();
        } else {
            this.properties = properties;
        }
    }

    /**
     * Reads the fields in exactly the order store writes them, so changing one method without the
     * other misaligns every later field; dates are rebuilt from epoch milliseconds.
     */
    public void restore(MySerializator serializator) throws MySerializatorException {
        this.id = serializator.restoreLong();
        this.createTime = new Date(serializator.restoreLong());
        this.createWaiterId = serializator.restoreInt();
        this.createTerminalId = serializator.restoreLong();
        this.lastEditTime = new Date(serializator.restoreLong());
        this.lastEditWaiterId = serializator.restoreInt();
        this.lastEditTerminalId = serializator.restoreLong();
        this.tableId = serializator.restoreInt();
        this.numberOfPersons = serializator.restoreInt();
        this.isTakeAway = serializator.restoreBoolean();
        // The products are read as one serialized list, and each element is cast to OrderProduct
        // and copied into a new ArrayList.
        MySerializableList list = serializator.restoreList(OrderProduct.class);
        this.orderProducts = new ArrayList<OrderProduct>(list.size());
        for (int i = 0 ; i < list.size() ; i++) {
            this.orderProducts.add((OrderProduct)list.elementAt(i));
        }
        this.closed = serializator.restoreBoolean();
        this.timeClosed = new Date(serializator.restoreLong());
        this.properties = (MySerializableProperties)serializator.restoreMySerializable(MySerializableProperties.class);
    }

    /**
     * Dates are written as getTime() milliseconds, so createTime, lastEditTime and timeClosed must
     * be non-null, as must orderProducts and properties.
     */
    public void store(MySerializator serializator) throws MySerializatorException {
        serializator.storeLong(id);
        serializator.storeLong(createTime.getTime());
        serializator.storeInt(createWaiterId);
        serializator.storeLong(createTerminalId);
        serializator.storeLong(lastEditTime.getTime());
        serializator.storeInt(lastEditWaiterId);
        serializator.storeLong(lastEditTerminalId);
        serializator.storeInt(tableId);
        serializator.storeInt(numberOfPersons);
        serializator.storeBoolean(isTakeAway);
        // The products are copied into one list object so they are written as a single unit that
        // restore reads back with restoreList.
        MySerializableList list = new MyJseSerializableList(OrderProduct.class);
        for (OrderProduct p : orderProducts) {
            list.add(p);
        }
        serializator.storeMySerializable(list);
        serializator.storeBoolean(closed);
        serializator.storeLong(timeClosed.getTime());
        serializator.storeMySerializable(properties);
    }

    /**
     * The key carries the same four fields that equals compares, so equal orders give keys with
     * equal contents.
     */
    public OrderBaseKey getKey() {
        return new OrderBaseKey(id, createTime, createWaiterId, createTerminalId);
    }
    
    public long getId() {
        return id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getCreateWaiterId() {
        return createWaiterId;
    }

    /**
     * Resolves the stored id through the given restaurant; what comes back for an unknown id
     * depends on Restaurant.getWaiterById.
     */
    public Waiter getCreateWaiter(Restaurant restaurant) {
        return restaurant.getWaiterById(getCreateWaiterId());
    }

    public long getCreateTerminalId() {
        return createTerminalId;
    }

    public Date getLastEditTime() {
        return lastEditTime;
    }

    public int getLastEditWaiterId() {
        return lastEditWaiterId;
    }

    public Waiter getLastEditWaiter(Restaurant restaurant) {
        return restaurant.getWaiterById(getLastEditWaiterId());
    }

    public long getLastEditTerminalId() {
        return lastEditTerminalId;
    }

    /**
     * Time, waiter and terminal are set together, so the three last-edit fields always describe
     * the same edit.
     */
    public void setLastEditTime(Date lastEditTime, int lastEditWaiterId, long lastEditTerminalId) {
        this.lastEditTime = lastEditTime;
        this.lastEditWaiterId = lastEditWaiterId;
        this.lastEditTerminalId = lastEditTerminalId;
    }

    public int getTableId() {
        return tableId;
    }

    public Table getTable(Restaurant restaurant) {
        return restaurant.getTableById(getTableId());
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getNumberOfPersons() {
        return numberOfPersons;
    }

    public void setNumberOfPersons(int numberOfPersons) {
        this.numberOfPersons = numberOfPersons;
    }

    public boolean isTakeAway() {
        return this.isTakeAway;
    }

    public void setTakeAway(boolean isTakeAway) {
        this.isTakeAway = isTakeAway;
    }

    public int getNumberOfOrderProducts() {
        return orderProducts.size();
    }

    public OrderProduct getOrderProductAt(int index) {
        return orderProducts.get(index);
    }

    public void addNewOrderProduct(OrderProduct orderProduct) {
        orderProducts.add(orderProduct);
    }

    public void removeOrderProduct(OrderProduct orderProduct) {
        orderProducts.remove(orderProduct);
    }

    /**
     * A product is identified by the pair of its create terminal id and its id. The first product
     * matching both is returned, or null if none does, which includes an empty list.
     */
    public OrderProduct getOrderProductById(long orderProductCreateTerminalId, long orderProductId) {
        for(OrderProduct p : orderProducts) {
            if((p.getCreateTerminalId() == orderProductCreateTerminalId) && (p.getId() == orderProductId))
                return p;
        }
        return null;
    }

    /**
     * Returns true at the first product whose catalog product concerns the producer, and false for
     * an empty list; each product is looked up in the given catalog before the check.
     */
    public boolean hasProductsThanConcernProducerWithId(int producerId, ProductCatalog catalog) {
        for (OrderProduct p : orderProducts) {
            if (p.getProduct(catalog).concernsProducerWithId(producerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once every split parent is null, mergeSplitedOrderProducts finds no child and changes
     * nothing.
     */
    public void clearOrderProductsSplitParent() {
        for (OrderProduct product : this.orderProducts) {
            product.setSplitParent(null);
        }
    }

    /**
     * Merges child orderProducts with their parent.
     * The child-parent relation is known through the splitParent references.
     * Child products can only have parents that are created earlier.
     * So sort the products by create time and move backwards to merge.
     */
    public void mergeSplitedOrderProducts() {
        //sort
        Collections.sort(orderProducts, new Comparator<OrderProduct>(){
            // Sorts by create time ascending; products with equal times keep their previous
            // relative order because Collections.sort is stable.
            public int compare(OrderProduct p1, OrderProduct p2) {
                return p1.getCreateTime().compareTo(p2.getCreateTime());
            }
        });
        //merge
        for (int i = orderProducts.size()-1 ; i >= 0  ; i--) {
            OrderProduct child = orderProducts.get(i);
            if (child.getSplitParent() != null) {
                for (int j = i-1 ; j >= 0 ; j--) {
                    OrderProduct parent = orderProducts.get(j);
                    // Only products earlier in the sorted list are searched, so a parent with a
                    // later create time than its child is not found and the child stays.
                    if (parent.equals(child.getSplitParent())) {
                        // Example: A (quantity 2) and its child B (quantity 1) of the same type
                        // leave A with quantity 3 and B removed; if the types differ, the search
                        // still stops at the parent and B stays as a separate line.
                        if (parent.equalsOrderProductType(child)) {
                            parent.setQuantity(parent.getQuantity() + child.getQuantity());
                            orderProducts.remove(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public Date getTimeClosed() {
        return this.timeClosed;
    }

    /**
     * Sets the flag and the time together; no method in this class sets closed back to false.
     */
    public void setClosed(Date timeClosed) {
        this.closed = true;
        this.timeClosed = timeClosed;
    }

    public MySerializableProperties getProperties() {
        return properties;
    }

    public java.lang.String toString() {
    	return "OrderBase("+id+", "+createTime+","+createWaiterId+","+createTerminalId+", {"+properties+"})";
    }

    /**
     * Uses two of the four fields that equals compares, so equal orders always get the same hash;
     * the long sum is cast to int, e.g. id 5 and terminal 7 give 12.
     */
    public int hashCode() {
    	return (int)(id+createTerminalId);
    }

    public boolean equals(java.lang.Object obj) {
        boolean result = false;
        if (obj instanceof OrderBase) {
            OrderBase o = (OrderBase)obj;
            // Create times are compared as milliseconds, so two distinct Date objects for the same
            // instant count as equal.
            if (this.id == o.id && this.createTime.getTime() == o.createTime.getTime() &&
                this.createWaiterId == o.createWaiterId && this.createTerminalId == o.createTerminalId) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Delegates to cloneOrderBase, which does not throw CloneNotSupportedException.
     */
    protected java.lang.Object clone() throws CloneNotSupportedException {
        return cloneOrderBase();
    }

    /**
     * Products and properties are cloned, but the Date objects are passed as they are, so the copy
     * shares them with this order.
     */
    public OrderBase cloneOrderBase() {
        List<OrderProduct> orderProductClones = new Vector<OrderProduct>(this.orderProducts.size());
        for (OrderProduct p : orderProducts) {
            orderProductClones.add(p.cloneOrderProduct());
        }
    	return new OrderBase(this.id, this.createTime, this.createWaiterId,
                this.createTerminalId, this.lastEditTime, this.lastEditWaiterId,
                this.lastEditTerminalId, this.tableId, this.numberOfPersons,
                this.isTakeAway, orderProductClones, this.closed, this.timeClosed,
                this.properties.cloneMySerializableProperties());
    }
}
