/*
 * Models one order and its product lines, adding byte-level serialization, derived totals and
 * filtered views over the product list held by its base class. Serialization wraps a stream in a
 * MyJseSerializator and hands it to the inherited store or restore. Restoring always fills a
 * freshly constructed empty Order. The queries walk the whole product list and select lines by
 * each product's own flags, such as canceled, paid, free and needing payment. Cloning copies each
 * product and the properties into a new Order.
 */
package net.norbedor.waiter2.common.dataobjects;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.util.multiplatformsort.MyArraySort;
import net.norbedor.util.multiplatformsort.MyComparator;

public class Order extends OrderBase {
	

  /**
   * Shared instance with id -1 and fixed creation ids; since it is mutable like any Order, changes
   * to it are seen by every user.
   */
  public static final Order unknownOrder = new Order(-1, new Date(), 1, 1, 1);
	
	public Order() {
	}

	public Order(long id, Date createTime, int createWaiterId,
            long createTerminalId, int tableId) {
		super(id, createTime, createWaiterId, createTerminalId, tableId);
    }

	public Order(long id, Date createTime, int createWaiterId, long createTerminalId,
            Date lastEditTime, int lastEditWaiterId, long lastEditTerminalId, int tableId,
            int numberOfPersons, boolean isTakeAway, List<OrderProduct> orderProducts,
            boolean closed, Date timeClosed, MySerializableProperties properties) {
		
		super(id, createTime, createWaiterId, createTerminalId, lastEditTime, 
        		lastEditWaiterId, lastEditTerminalId, tableId, numberOfPersons, 
        		isTakeAway, orderProducts, closed, timeClosed, properties);
    }

	public byte[] toByteArray() throws MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			// The 1024 is only the initial buffer size; the stream grows as store writes.
			ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
			serializator = new MyJseSerializator(new DataOutputStream(b));
	        store(serializator);
	        return b.toByteArray();
		} finally {
			// The serializator is null only if building it failed, in which case there is nothing
			// to close.
			if (serializator!=null)
				serializator.closeStreamsQuietly();
		}
	}

    public static Order fromInputStream(InputStream in) throws MySerializatorException {
        // The caller's stream is not closed here, unlike fromByteArray, so the caller keeps
        // ownership of it.
        MyJseSerializator serializator = new MyJseSerializator(new DataInputStream(in));
        Order o = new Order();
        o.restore(serializator);
        return o;
     }

	public static Order fromByteArray(byte[] byteArray) throws MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			ByteArrayInputStream b = new ByteArrayInputStream(byteArray);
			serializator = new MyJseSerializator(new DataInputStream(b));
	        Order o = new Order();
	        o.restore(serializator);
	        return o;
		} finally {
			if (serializator!=null)
				serializator.closeStreamsQuietly();
		}
     }

	/**
	 * Counts every line that is not canceled, whether or not it has been paid.
	 */
	public int getNumberOfValidOrderProducts() {
		int count = 0;
		for(OrderProduct p : orderProducts){
			if (!p.isCanceled())
				count++;
		}
		return count;
    }
	
	public int getNumberOfAllOrderProducts() {
		return orderProducts.size();
    }
	
	public List<OrderProduct> getValidOrderProductsSorted(){
	    return getOrderProductsSorted(true);
	}
	
	/**
	 * Builds a new list, so sorting never reorders the order's own product list; OrderProduct.sort
	 * defines the ordering.
	 */
	public List<OrderProduct> getOrderProductsSorted(boolean validOnly){
	    List<OrderProduct> result = new ArrayList<OrderProduct>();
		for(OrderProduct p : orderProducts){
			if (!validOnly || !p.isCanceled())
			    result.add(p);
		}		OrderProduct.sort(result);
		return result;    }
	
	public String getOrderProductsDescription(){
	    StringBuffer  b = new StringBuffer();
	    // Canceled lines are left out, and each entry joins quantity and name with a non-breaking
	    // space so the pair does not wrap apart.
	    List<OrderProduct> validProducts = getValidOrderProductsSorted();
	    for(OrderProduct p : validProducts){
	        if (b.length()>0)
	            b.append(", ");
	        b.append(p.getQuantityFormated()+"\u00A0"+p.getProductName());
	    }
	    return b.toString();
	}
	
	@Deprecated
	public OrderProduct[] getAllOrderProductsSortedByPriority(){
		OrderProduct[] array = new OrderProduct[getNumberOfOrderProducts()];
		for(int i=0;i<array.length;i++){
			array[i] = getOrderProductAt(i);
		}

		// Sorts ascending by the integer priority, computed as the difference of the two
		// priorities.
		MyArraySort.sort(array, new MyComparator() {
			public int compare(Object o1, Object o2) {
				return ((OrderProduct)o1).getPriority()-((OrderProduct)o2).getPriority();
			}
		});

		return array;
	}
	
	public boolean needsToBePaid(){
		for(OrderProduct p : orderProducts){
			if (p.needsToBePaid())
				return true;
		}
		return false;
	}

   public boolean containsFreeOrZeroPriceProducts() {
        for(OrderProduct p : orderProducts){
            // Only open lines count, meaning neither canceled nor paid. A total below 0.001 counts
            // as zero price, which absorbs rounding residue in the double arithmetic.
            if (!p.isCanceled() && !p.isPaid() && (p.isFree() || p.getTotalPriceBeforePay() < 0.001d))
                return true;
        }
        return false;
    }

	public double getTotalPriceToBePaid(){
		double price = 0;
		for(OrderProduct p : orderProducts){
			// Selects with the same needsToBePaid test as getTotalPriceToBePaidVatMap, so the sum
			// and the map cover the same lines.
			if (p.needsToBePaid())
				price += p.getTotalPriceToBePaid();
		}
		return price;
	}
	
	public VatMap getTotalPriceToBePaidVatMap(){
		VatMap vatMap = new VatMap();
		for(OrderProduct p : orderProducts){
			// Passes each unpaid line's VAT percentage and amount to a new VatMap built on each
			// call.
			if (p.needsToBePaid())
				vatMap.add(p.getVatPercentage(),p.getTotalPriceToBePaid());
		}
		return vatMap;
	}
	
	public double getTotalPricePaid(){
		double price = 0;
		for(OrderProduct p : orderProducts){
			// Uses the amount actually paid, not the list price, so reduced or discounted lines
			// count at what was collected.
			if (p.isPaid())
				price += p.getPricePaid();
		}
		return price;
	}	
	  
	public VatMap getTotalPricePaidVatMap(){
		VatMap vatMap = new VatMap();
		for(OrderProduct p : orderProducts){
			// Selects paid lines the same way as getTotalPricePaid, so the map matches that total.
			if (p.isPaid())
				vatMap.add(p.getVatPercentage(),p.getPricePaid());
		}
		return vatMap;
	}

	public List<OrderProduct> getFreeOrderProducts(){
	    List<OrderProduct> products = new ArrayList<OrderProduct>();
		for(OrderProduct p : orderProducts){
			if (p.isFree())
				products.add(p);
		}
		return products;
	}

	public List<OrderProduct> getCanceledOrderProducts(){
	    List<OrderProduct> products = new ArrayList<OrderProduct>();
		for(OrderProduct p : orderProducts){
			if (p.isCanceled())
				products.add(p);
		}
		return products;
	}

	public List<OrderProduct> getPriceReducedOrderProducts(){
	    List<OrderProduct> products = new ArrayList<OrderProduct>();
		for(OrderProduct p : orderProducts){
			if (p.isPriceReduced())
				products.add(p);
		}
		return products;
	}
	

	public List<OrderProduct> getDiscountedOrderProducts(){
	    List<OrderProduct> products = new ArrayList<OrderProduct>();
		for(OrderProduct p : orderProducts){
			if (p.isDiscounted())
				products.add(p);
		}
		return products;
	}
	
	
	@Deprecated
	public String getPayTypeDescription(){
		boolean cash = false;
		boolean creditCard = false;
		boolean roomCharge = false;
		for(int i=0;i<orderProducts.size();i++){
			OrderProduct p = (OrderProduct)orderProducts.get(i);
			if (p.isPaid())
				switch(p.getPayType()){
					case 1 :
						cash = true;
					break;
					case 2 :
						creditCard = true;
					break;
					case 3 :
						roomCharge = true;
					break;
						
				}
		}
		// Each present type adds its label with a trailing space; with no paid lines the result is
		// empty.
		String s = (cash?"Μετρητά ":"")+(creditCard?"Πιστωτική κάρτα ":"")+(roomCharge?"Χρέωση δωματίου ":"");
		return s;
	}

	protected Object clone()throws CloneNotSupportedException{
		// Delegates to cloneOrder instead of Object.clone, so no field-by-field shallow copy is
		// made.
		return cloneOrder();
	}

	public Order cloneOrder(){
		// Each product is copied through cloneOrderProduct, so edits to the clone's lines do not
		// touch this order's lines.
		List<OrderProduct> orderProductClones = new Vector<OrderProduct>(orderProducts.size());
		for(OrderProduct p : orderProducts){
			orderProductClones.add(p.cloneOrderProduct());
		}
		// The properties are copied with cloneMySerializableProperties; the other values are
		// passed as the getters return them.
		return new Order(
				 getId(), getCreateTime(), getCreateWaiterId(), getCreateTerminalId(),
		            getLastEditTime(), getLastEditWaiterId(), getLastEditTerminalId(),
		            getTableId(), getNumberOfPersons(), isTakeAway(),
		            orderProductClones,
		            isClosed(), getTimeClosed(), getProperties().cloneMySerializableProperties());
	}
	
}
