/*
 * Builds the order-note ticket for one producer, with a header title chosen by the kind of note. A
 * new order lists every valid product of the order. A change note lists table, person-count and
 * take-away changes, then the product changes. Every product is filtered by
 * concernsProducerWithId, so each producer's ticket shows only its own items. Each printed product
 * row passes through the four-argument addOrderProduct, which adds its signed price to vatMap.
 * addVatMap therefore runs after all rows, and only when the producer prints note totals.
 */
package net.norbedor.waiter2.pda.android.printer;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderNote;
import net.norbedor.waiter2.common.dataobjects.OrderNoteProductChange;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;

public class OrderNoteTicketToPrint extends TicketToPrint {

	private Producer producer;
	private ProductCatalog catalog;
	private Restaurant restaurant;
	private Resources resources;
	/**
	 * VAT percentage mapped to the signed price sum of the rows printed at that rate. Removed or
	 * reduced items contribute negative amounts.
	 */
	private Map<Double, Double> vatMap;
	
	public OrderNoteTicketToPrint(String terminalName, int charactersPerLine, OrderNote n, Producer producer, ProductCatalog catalog, Restaurant restaurant, Resources resources) {
		super(charactersPerLine);
		this.producer = producer;
		this.catalog = catalog;
		this.restaurant = restaurant;
		this.resources = resources;
		this.vatMap = new HashMap<Double, Double>();
		
		addHeader(n);
		// A new order prints its products plainly. Any other note prints only what changed between
		// the old and new order.
		if (n.isNewOrder()) {
			addAllProducts(n.getNewOrder());
		}
		else {
			addInfoChanges(n);
			addProductChanges(n);
		}
		if (producer.getPrintsNoteTotalPrice()) {
			addVatMap();
		}
		addFooter(terminalName, n.getNumber());
	}
	
	private void addHeader(OrderNote n) {
		int s = 150;
		
		Drawable logo = getWaiter2TransparentLogo(resources);
		addDrawable(logo, 0, 0, s, s);
		addLayout("", 10);
		
		String title;
		if (n.isNewOrder()) {
			title = "Νέα παραγγελία";
		}
		else {
			// A change note consisting only of additions gets the lighter "addition" title, and
			// all other changes get the "change" title.
			if (n.onlyNewProductsAdded()) {
				title = "Προσθήκη";
			}
			else {
				title = "Μεταβολή";
			}
		}
		addLayout(title, 55, Layout.Alignment.ALIGN_CENTER, false, false, Typeface.NORMAL, Typeface.DEFAULT, s);
		addLayout("", 10);
		
        // The table, opening time and waiter always come from the new order, so after a table
        // change the header shows the destination table.
        Order o = n.getNewOrder();
        Table t = o.getTable(restaurant);
		String room = t.getRoom();
		String p;
		if (room != null && room.length() != 0) {
			p = room+": ";
		}
		else {
			p = "Τραπέζι: ";
		}
        addLayout((p+t.getName()), 45, Layout.Alignment.ALIGN_CENTER, false, false, Typeface.BOLD, Typeface.DEFAULT, s);
        Waiter w = restaurant.getWaiterById(o.getCreateWaiterId());
		addLayout("", 20);
		
        addLayout("Άνοιγμα: "+Waiter2Util.dateTimeToFlexibleString(o.getCreateTime()), 26, Layout.Alignment.ALIGN_NORMAL);
        removeLineFeed();
        addLayout("Σερβιτόρος: "+w.getLoginNameAndName(), 26, Layout.Alignment.ALIGN_OPPOSITE);
	}
	
	private void addAllProducts(Order newOrder) {
		List<OrderProduct> products = newOrder.getValidOrderProductsSorted();
        for (OrderProduct p : products) {
    		// Products for other producers are skipped entirely, including their contribution to
    		// vatMap.
    		if (p.getProduct(catalog).concernsProducerWithId(producer.getId())) {
        		addSpace();
        		addOrderProduct(p);
    		}
        }
	}
	
	private void addInfoChanges(OrderNote n) {
		// table change
		if (n.isTableChanged()) {
			String before = n.getOldOrder().getTable(restaurant).getRoomAndName();
			String after = n.getNewOrder().getTable(restaurant).getRoomAndName();
			addSpace();
			addTitle("ΑΛΛΑΓΗ ΤΡΑΠΕΖΙΟΥ");
			addTitle("από: "+before+" σε: "+after);
		}
		
		// number of persons changed
		if (n.isNumberOfPersonsChanged()) {
			int before = n.getOldOrder().getNumberOfPersons();
			int after = n.getNewOrder().getNumberOfPersons();
			addSpace();
			addTitle("ΑΛΛΑΓΗ ΑΡΙΘΜΟΥ ΑΤΟΜΩΝ");
			addTitle("από: "+before+" σε: "+after);
		}
		
		// take-away changed
		if (n.isTakeAwayChanged()) {
			addSpace();
			if (n.getNewOrder().isTakeAway()) {
				addTitle("ΜΕΤΑΤΡΟΠΗ ΣΕ ΠΑΚΕΤΟ");
			}
			else {
				addTitle("ΑΚΥΡΩΣΗ ΠΑΚΕΤΟΥ");
			}
		}
	}
	
	private void addProductChanges(OrderNote n) {
		// deleted products
		List<OrderProduct> delete = n.getDeletedProducts();
		for (OrderProduct p : delete) {
    		if (p.getProduct(catalog).concernsProducerWithId(producer.getId())) {
        		addSpace();
    			addTitle("ΔΙΑΓΡΑΦΗ:");
    			// Deleted items are printed with a negated quantity and a forced sign, so two
    			// deleted items show as "-2" and subtract their price from vatMap.
    			addOrderProduct((-p.getQuantity()), true, p);
    		}
		}
		
		// canceled products
		Map<OrderProduct,String> cancel = n.getCanceledProducts();
		for (OrderProduct p : cancel.keySet()) {
    		if (p.getProduct(catalog).concernsProducerWithId(producer.getId())) {
        		addSpace();
    			addTitle("ΑΚΥΡΩΣΗ:");
    			addOrderProduct((-p.getQuantity()), true, p);
    		}
		}
		
		// quantity decreased and increased
		addProductChanges(n.getProductChangesWithQuantityDecreased());
		addProductChanges(n.getProductChangesWithQuantityIncreased());
		
		// additions
		List<OrderProduct> add = n.getNewProducts();
		for (OrderProduct p : add) {
    		if (p.getProduct(catalog).concernsProducerWithId(producer.getId())) {
        		addSpace();
    			// The "new product" label is dropped when the note only adds products, because the
    			// header title already says so.
    			if (!n.onlyNewProductsAdded()) {
        			addTitle("ΝΕΟ ΠΡΟΪΟΝ:");
    			}
    			addOrderProduct(p);
    		}
		}
		
		// no quantity change
		addProductChanges(n.getProductChangesWithNoQuantityChange());
	}
	
	private void addProductChanges(List<OrderNoteProductChange> changes) {
		for (OrderNoteProductChange change : changes) {
    		if (change.getNewProduct().getProduct(catalog).concernsProducerWithId(producer.getId())) {
    			// A change falls into exactly one of three cases: quantity only, free status only,
    			// or anything else, which prints the old row removed and the new row added.
    			if (change.isQuantityOnlyChanged()) {
                    addSpace();
            		// The difference is new minus old. For example, old 3 and new 5 give +2 under
            		// the increase label and add 2 times the unit price to vatMap.
            		double diff = change.getNewProduct().getQuantity() - change.getOldProduct().getQuantity();
            		if (diff < 0) {
            			addTitle("ΜΕΙΩΣΗ ΠΟΣΟΤΗΤΑΣ:");
            		}
            		else {
            			addTitle("ΑΥΞΗΣΗ ΠΟΣΟΤΗΤΑΣ:");
            		}
            		addOrderProduct(diff, true, change.getNewProduct());
    			}
    			else if (change.isFreeOnlyChanged()) {
                    addSpace();
    				double q;
    				if (change.getNewProduct().isFree()) {
    					addTitle("ΚΕΡΑΣΜΑ:");
    					// The item turning free gives a negative quantity, and
    					// calculatePriceEvenIfFree makes its full price be subtracted from vatMap
    					// even though it is now free. For example, 2 items at 3.00 give -6.00.
    					// Because showSign is false, the quantity still prints as "2".
    					q = -change.getNewProduct().getQuantity();
    				}
    				else {
    					addTitle("ΑΚΥΡΩΣΗ ΚΕΡΑΣΜΑΤΟΣ:");
    					q = change.getNewProduct().getQuantity();
    				}
    				addOrderProduct(q, false, true, change.getNewProduct());
    			}
    			else {
                    addSpace();
        			addTitle("ΑΛΛΑΓΗ από:");
        			// The old row is removed with a negative quantity and the new row added with a
        			// positive one, so vatMap holds the net price difference.
        			addOrderProduct(-change.getOldProduct().getQuantity(), true, change.getOldProduct());
        			addTitle("ΑΛΛΑΓΗ σε:");
        			addOrderProduct(change.getNewProduct().getQuantity(), true, change.getNewProduct());
    			}
    		}
		}
	}
	
	private void addSpace() {
		addLayout("", 15);
	}
	
	private void addTitle(String title) {
		addLayout(title, 30, Layout.Alignment.ALIGN_NORMAL, true);
	}
	
	private void addOrderProduct(OrderProduct p) {
		addOrderProduct(p.getQuantity(), false, p);
	}

	private void addOrderProduct(double quantity, boolean showSign, OrderProduct p) {
		addOrderProduct(quantity, showSign, false, p);
	}

	private void addOrderProduct(double quantity, boolean showSign, boolean calculatePriceEvenIfFree, OrderProduct p) {
    	String q;
    	// With showSign, non-negative quantities get a leading "+" (2 prints "+2"). Without it,
    	// negative quantities print as their absolute value. Any other case prints the raw value.
    	if (showSign && quantity >= 0) {
    		q = "+"+Waiter2Util.quantityToString(quantity);
    	}
    	else if (!showSign && quantity < 0) {
    		q = Waiter2Util.quantityToString(-quantity);
    	}
    	else {
    		q = Waiter2Util.quantityToString(quantity);
    	}
    	String f;
    	if (p.isFree()) {
    		f = " ("+resources.getString(R.string.free_price)+")";
    	}
    	else {
    		f = "";
    	}
    	addLayout((q+" "+p.getProductName()+f), 40);
    	String d = p.getChoicesAndCommentsDescription();
    	if (d.length() > 0) {
    		addLayout(d, 30);
    	}
    	double price;
    	if (p.isFree() && !calculatePriceEvenIfFree) {
    		price = 0; // the actual price is now: quantity*pricePerItem but in order to update vatMap correctly we set price to be 0 here!
    	}
    	else {
    		// The price is the signed quantity times the unit price including choices and
    		// discount. For example, -2 at 3.50 gives -7.00.
    		price = quantity*p.getPricePerItemIncludingChoicesAndDiscount(true);
    	}
    	double vat = p.getVatPercentage();
    	Double vatSum = vatMap.get(vat);
    	if (vatSum == null) {
    		vatSum = price; // this is auto converted to double object
    	}
    	else {
        	vatSum += price;
    	}
    	vatMap.put(vat, vatSum);
    	String discountFormated;
    	// The discount and price columns are each printed only if the producer enables them. When
    	// both are off, the line at 459 is skipped.
    	if (producer.getPrintsNoteProductDiscount()) {
    		discountFormated = OrderProduct.formatDiscount(p.getProductDiscountPercentage());
    	}
    	else {
    		discountFormated = "";
    	}
    	String priceFormated;
    	if (producer.getPrintsNoteProductPrice()) {
    		priceFormated = Waiter2Util.priceToString(price);
    	}
    	else {
    		priceFormated = "";
    	}
    	if (discountFormated.length() > 0 || priceFormated.length() > 0) {
        	addLayout(discountFormated+(discountFormated.length() > 0 ? " " : "")+priceFormated, 22, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.NORMAL, Typeface.MONOSPACE);
    	}
	}
	
	private void addVatMap() {
		addSpace();
		List<Double> keys = new ArrayList<Double>(vatMap.keySet());
		// Rates are sorted ascending for a stable order. Every rate is printed, even when there is
		// only one.
		Collections.sort(keys, new Comparator<Double>() {
			@Override
			public int compare(Double lhs, Double rhs) {
				return (lhs > rhs ? 1 : (lhs < rhs ? -1 : 0));
			}
		});
		double sum = 0;
		for (Double vat : keys) {
			double vatSum = vatMap.get(vat);
			sum += vatSum;
			addLayout("Σύνολο ΦΠΑ "+Waiter2Util.quantityToString(vat)+"%: "+Waiter2Util.priceToString(vatSum), 22, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.NORMAL, Typeface.MONOSPACE);
		}
		// The grand total is the sum of the signed per-rate amounts, so for a change note it is
		// the net difference. It prints only when there are two or more rates.
		if (keys.size() > 1) {
			addLayout("Σύνολο: "+Waiter2Util.priceToString(sum), 26, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.BOLD, Typeface.MONOSPACE);
		}
	}
	
	private void addFooter(String terminalName, long number) {
		addSpace();
		String n = terminalName + "-" + Waiter2Util.fourDigit(number);
		// The footer shows the terminal name, the four-digit note number, the current time and the
		// producer's name, so each producer's copy can be identified.
		String time = Waiter2Util.dateTimeToFlexibleString(new Date());
		String p = producer.getName();
		addLayout("Εκτύπωση: "+n+"  "+time+" "+p, 28, Layout.Alignment.ALIGN_CENTER);
		addLayout("", 10);
	}
	
}
