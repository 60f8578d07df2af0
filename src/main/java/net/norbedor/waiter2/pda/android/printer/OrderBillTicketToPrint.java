/*
 * Builds the printable bill ticket for an OrderBill by appending layouts through the inherited
 * TicketToPrint methods. The constructor sets the order: logo and header, column headings, one row
 * per product in VAT order, totals, then footer. As each product row is added, its pre-payment
 * total is summed into vatMap under its VAT rate, and addTotal reads that map afterwards. The
 * product rows must therefore come before addTotal, or the VAT summary is empty.
 */
package net.norbedor.waiter2.pda.android.printer;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderBill;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class OrderBillTicketToPrint extends TicketToPrint {
	
	private Restaurant restaurant;
	private Resources resources;
	/**
	 * VAT percentage mapped to the sum of getTotalPriceBeforePay for the products at that rate.
	 * addOrderProduct fills it and addVatMap reads it.
	 */
	private Map<Double, Double> vatMap;
	
	public OrderBillTicketToPrint(String terminalName, int charactersPerLine, OrderBill b, Producer producer, Restaurant restaurant, Resources resources) {
		super(charactersPerLine);
		this.restaurant = restaurant;
		this.resources = resources;
		this.vatMap = new HashMap<Double, Double>();
		
		addHeader(b, producer);
		addTitle();
		
		// Iterating the VAT-sorted list fills vatMap before addTotal prints the per-rate totals.
		for (OrderProduct p : b.getOrderProductsSortedByVat()) {
			addOrderProduct(p);
		}
		
		addTotal(b);
		addFooter(terminalName, b.getId(), producer);
	}
	
	private void addHeader(OrderBill b, Producer producer) {
		// One value sizes the square logo and is passed as the last argument to both centered
		// header layouts.
		int s = 150;
		
		Drawable logo = getWaiter2TransparentLogo(resources);
		addDrawable(logo, 0, 0, s, s);
		addLayout("", 10);
		
		String title = "Λογαριασμός";
		addLayout(title, 55, Layout.Alignment.ALIGN_CENTER, false, false, Typeface.NORMAL, Typeface.DEFAULT, s);
		addLayout("", 10);
		
        Order o = b.getOrder();
        Table t = o.getTable(restaurant);
		String room = t.getRoom();
		String p;
		// A room name replaces the generic table label, so a table in a room prints as "room:
		// name" instead.
		if (room != null && room.length() != 0) {
			p = room+": ";
		}
		else {
			p = "Τραπέζι: ";
		}
        addLayout((p + t.getName()), 45, Layout.Alignment.ALIGN_CENTER, false, false, Typeface.BOLD, Typeface.DEFAULT, s);
		Waiter w = restaurant.getWaiterById(o.getCreateWaiterId());
		addLayout("", 20);
		
        addLayout("Άνοιγμα: "+Waiter2Util.dateTimeToFlexibleString(o.getCreateTime()), 26, Layout.Alignment.ALIGN_NORMAL);
        // Removing the line feed between the left-aligned opening time and the right-aligned
        // waiter pairs the two on one printed row.
        removeLineFeed();
        addLayout("Σερβιτόρος: "+w.getLoginNameAndName(), 26, Layout.Alignment.ALIGN_OPPOSITE);
	}
	
	private void addSpace() {
		addLayout("", 15);
	}
	
	private void addTitle() {
		addSpace();
		// The column widths 14, 6, 6, 6 and 5 (37 characters) and the alignment flags must match
		// those in addOrderProduct, so each heading sits over its values.
		String description = Waiter2Util.fixLength("Ποσ. Περιγραφή", 14, false);
	    String pricePerItem = Waiter2Util.fixLength("Τιμή", 6, true);
	    String discount = Waiter2Util.fixLength("Εκπ%", 6, true);
	    String price = Waiter2Util.fixLength("Αξία", 6, true);
	    String vat = Waiter2Util.fixLength("ΦΠΑ%", 5, true);
		String line = description+pricePerItem+discount+price+vat;
		addLayout(line, 22, Layout.Alignment.ALIGN_NORMAL, true, Typeface.BOLD, Typeface.MONOSPACE);
	}

	private void addOrderProduct(OrderProduct p) {
		
	    // ordered product line
	    String description = Waiter2Util.fixLength(p.getQuantityFormated()+" "+p.getProductName(), 14, false);
	    String pricePerItem = Waiter2Util.fixLength(Waiter2Util.priceToString(p.getPricePerItemIncludingChoices(true)), 6, true);
	    String discount = Waiter2Util.fixLength(Waiter2Util.quantityToString(p.getProductDiscountPercentage()), 6, true);
	    double price = p.getTotalPriceBeforePay();
	    double vat = p.getVatPercentage();
	    // The first product at a rate starts the sum and later ones add to it. For example, rows
	    // of 4.00 and 6.50 at 13% leave 13.0 mapped to 10.50.
	    Double vatSum = vatMap.get(vat);
	    if (vatSum == null) {
	    	vatSum = price; // this is auto converted to double object
	    }
		else {
			vatSum += price;
		}
	    vatMap.put(vat, vatSum);
	    String priceFormated = Waiter2Util.fixLength(Waiter2Util.priceToString(price), 6, true);
	    String vatFormated = Waiter2Util.fixLength(Waiter2Util.quantityToString(vat), 5, true);
		String line = description+pricePerItem+discount+priceFormated+vatFormated;
		addLayout(line, 22, Layout.Alignment.ALIGN_NORMAL, false, Typeface.NORMAL, Typeface.MONOSPACE);
	    
	    // ordered product choices and comments
	    String comments = p.getChoicesAndCommentsDescription(true);
	    // The choices-and-comments line is printed only when the description is non-empty.
	    if (comments.length() > 0) {
	    	addLayout(comments, 18, Layout.Alignment.ALIGN_NORMAL, false, false, Typeface.NORMAL, Typeface.MONOSPACE, 30);
	    }
	}
	
	private void addTotal(OrderBill b) {
		// discount
		double discount = b.getDiscount();
		
		// total and total after discount
	    double totalBeforeDiscount = 0;
	    double totalAfterDiscount = 0;
		// The discount amount is derived rather than read. For example, a before-pay sum of 20.00
		// and a paid sum of 18.00 print a discount of 2.00 beside the bill's percentage.
		for (OrderProduct p : b.getOrderProducts()) {
			totalBeforeDiscount += p.getTotalPriceBeforePay();
			totalAfterDiscount += p.getPricePaid();
		}
		
		addSpace();
		addLayout("Σύνολο προ έκπτωσης: "+Waiter2Util.priceToString(totalBeforeDiscount), 28, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.NORMAL, Typeface.MONOSPACE);
	    addLayout("Έκπτωση ("+Waiter2Util.quantityToString(discount)+"%): "+Waiter2Util.priceToString(totalBeforeDiscount - totalAfterDiscount), 28, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.NORMAL, Typeface.MONOSPACE);
	    addSpace();
	    addLayout("Σύνολο: "+Waiter2Util.priceToString(totalAfterDiscount), 34, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.BOLD, Typeface.MONOSPACE);
	    addVatMap(discount);
	}
	
	private void addVatMap(double discount) {
		List<Double> keys = new ArrayList<Double>(vatMap.keySet());
		if (keys.size() > 1) { // no need to print it if there is only one vat
			addSpace();
			// Rates are sorted ascending so the per-rate lines print in a fixed order, whatever
			// the HashMap iteration order.
			Collections.sort(keys, new Comparator<Double>() {
				@Override
				public int compare(Double lhs, Double rhs) {
					return (lhs > rhs ? 1 : (lhs < rhs ? -1 : 0));
				}
			});
			for (Double vat : keys) {
				double vatSum = vatMap.get(vat);
				// Each rate's pre-payment sum is reduced by the bill-level discount percentage, so
				// the per-rate figures reflect the discounted bill.
				vatSum = OrderProduct.calculatePriceAfterDiscount(vatSum, discount);
				addLayout("Σύνολο ΦΠΑ "+Waiter2Util.quantityToString(vat)+"%: "+Waiter2Util.priceToString(vatSum), 22, Layout.Alignment.ALIGN_OPPOSITE, false, Typeface.NORMAL, Typeface.MONOSPACE);
			}
		}
	}
	
	private void addFooter(String terminalName, long number, Producer producer) {
		addSpace();
		// The bill id goes through fourDigit and is prefixed with the terminal name and a dash,
		// followed by the current print time.
		String n = terminalName + "-" + Waiter2Util.fourDigit(number);
		String time = KtelJseUtil.formatShortDateShortTime(new Date());
		addLayout("Λογαριασμός: "+n+"  "+time, 28, Layout.Alignment.ALIGN_CENTER);
		addLayout("", 10);
	}
	
}
