/*
 * Shows one waiter's report for one shift in five tabs: all orders, free products, canceled
 * products, price-reduced products and discounted products. onResume picks a shift date and index,
 * which live in static fields so the choice outlives the activity, and then setupReports loads
 * that waiter's orders for that date and shift. setupReports hands the same sorted order list to
 * one setup method per tab. Each setup method fills its tab's count label, price label and list,
 * and keeps the shown strings and items in instance fields that the print button sends to the
 * printer for the current tab. Picking a new date or shift in the dialogs reruns setupReports.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.AndroidUtil;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.OrderProductWithOrder;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.activities.adapters.OrderArrayAdapter;
import net.norbedor.waiter2.pda.android.activities.adapters.OrderProductArrayAdapter;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

public class ReportsActivity extends MyActivity {

	/**
	 * The tags name the TabHost tabs and are also the keys onReportsPrintButtonClick compares with
	 * getCurrentTabTag to choose which report to print.
	 */
	private static final String TAB_TAG_ORDERS = "orders";
	private static final String TAB_TAG_FREE = "free";
	private static final String TAB_TAG_CANCELED = "canceled";
	private static final String TAB_TAG_REDUCTIONS = "reductions";
	private static final String TAB_TAG_DISCOUNTS = "discounts";
	
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID   = 0; 
	
	/**
	 * Waiter whose report is loaded when nobody is logged in; it is static and set from elsewhere
	 * through setSelectedWaiter.
	 */
	private static volatile Waiter selectedWaiter =  null;
	public static void setSelectedWaiter(Waiter selectedWaiter) {
		ReportsActivity.selectedWaiter = selectedWaiter;
	}
	/**
	 * Static, so the chosen date and shift carry over to later instances until
	 * initializeSelectedShift finds them stale.
	 */
	private static volatile MyDate selectedShiftDate = null;
	private static volatile int selectedShiftIndex = 0;
	/**
	 * Time in milliseconds of the last date or shift choice, used for the 15-minute expiry in
	 * initializeSelectedShift.
	 */
	private static volatile long lastTimeShiftSelected = 0;
	
	/**
	 * Waiter of the last loaded report, printed on the ticket; it is set only after a load that
	 * was not refused.
	 */
	private Waiter reportWaiter = null;
	/**
	 * These label texts and lists mirror what each tab shows; the setup methods refresh them and
	 * only the print handler reads them.
	 */
	private String ordersTabNumber = "";
	private String ordersTabPrice = "";
	private List<Order> ordersTabOrders = new ArrayList<Order>(0);
	private String freeTabNumber = "";
	private String freeTabPrice = "";
	private List<OrderProductWithOrder> freeTabProducts = new ArrayList<OrderProductWithOrder>();
	private String canceledTabNumber = "";
	private String canceledTabPrice = "";
	private List<OrderProductWithOrder> canceledTabProducts = new ArrayList<OrderProductWithOrder>();
	private String reductionsTabNumber = "";
	private String reductionsTabPrice = "";
	private List<OrderProductWithOrder> reductionsTabProducts = new ArrayList<OrderProductWithOrder>(0);
	private String discountsTabNumber = "";
	private String discountsTabPrice = "";
	private List<OrderProductWithOrder> discountsTabProducts = new ArrayList<OrderProductWithOrder>(0);
	
	/// Callbacks
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);

		TabHost tabHost = (TabHost)findViewById(R.id.reportsTabHost);
		// TabHost.setup() is required before adding tabs when the host is found by id rather than
		// run by a TabActivity.
		tabHost.setup();
		addTab(tabHost, TAB_TAG_ORDERS, R.id.reportsOrders, R.string.all_orders_short);
		addTab(tabHost, TAB_TAG_FREE, R.id.reportsFree, R.string.free_products);
		addTab(tabHost, TAB_TAG_CANCELED, R.id.reportsCanceled, R.string.canceled_products);
		addTab(tabHost, TAB_TAG_REDUCTIONS, R.id.reportsReductions, R.string.tickets);
		addTab(tabHost, TAB_TAG_DISCOUNTS, R.id.reportsDiscounts, R.string.discounts);
	}
	
	private void addTab(TabHost tabHost, String tag, int contentViewId, int textResId) {
		TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setContent(contentViewId);
		// The tab indicator is a custom TextView instead of a plain string, so the label can be
		// styled and given the reports_tab background.
		TextView label = new TextView(this);
		label.setText(textResId);
		label.setTextColor(Color.BLACK);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// Narrows the glyphs to 70% of their normal width.
		label.setTextScaleX((float) 0.7);
		label.setGravity(Gravity.CENTER);
		label.setBackgroundResource(R.drawable.reports_tab);
		tabSpec.setIndicator(label);
		tabHost.addTab(tabSpec);
	}
	
	public void onReportsDateButtonClick(View v) {
		// The first call for this id makes the dialog through onCreateDialog.
		showDialog(DATE_DIALOG_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// date picker starts at the selected shift date
			DatePickerDialog.OnDateSetListener dateSetListener = 
				new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					// DatePicker months count from zero, while MyDate is built here with months
					// from one; picking March gives monthOfYear 2 and MyDate month 3.
					selectedShiftDateChanged(new MyDate(year, monthOfYear+1, dayOfMonth));
				}
			};
			Calendar c = Calendar.getInstance();
			// MyDate is passed to Calendar.setTime, so it is a Date; Calendar.MONTH is also
			// zero-based, which matches what DatePickerDialog expects.
			c.setTime(selectedShiftDate);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this,
					dateSetListener, y, m, d);
			break;
		}
		// Any id other than DATE_DIALOG_ID gives null.
		return dialog;
	}
	
	public void onReportsShiftButtonClick(View v) {
		String[] shiftDescriptions = s().getRestaurant().getWaiterShiftDescriptions();
		// The clicked position indexes the same shift description array as selectedShiftIndex.
		AndroidUtil.showListDialog(this,
				"",
				shiftDescriptions,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedShiftIndexChanged(which);
					}
				});
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    /// Initialize
	    initializeSelectedShift();
	    // Must run after initializeSelectedShift, because setupReports dereferences
	    // selectedShiftDate and indexes the shift descriptions with selectedShiftIndex.
	    setupReports();
	}

	private void initializeSelectedShift() {
	    Restaurant restaurant = s().getRestaurant();
	    String[] shiftDescriptions = restaurant.getWaiterShiftDescriptions();
	    // The choice resets to the shift holding the current time when no date was ever chosen,
	    // when the last choice is over 15 minutes old (15*60000 = 900000 ms; chosen at 12:00 and
	    // resumed at 12:16 resets), or when the index no longer fits the restaurant's shift list.
	    if ((selectedShiftDate == null) || (System.currentTimeMillis() - lastTimeShiftSelected > 15*60000) || (selectedShiftIndex >= shiftDescriptions.length)) {
	    	// Element 0 is the shift's MyDate and element 1 its Integer index.
	    	Object[] shift = restaurant.getWaiterShiftDateIndex(new Date());
	    	selectedShiftDate = (MyDate) shift[0];
	    	selectedShiftIndex = (Integer) shift[1];
	    	lastTimeShiftSelected = System.currentTimeMillis();
	    }
	}
	
	/// Methods
	
	protected void selectedShiftDateChanged(MyDate newSelectedShiftDate) {
		// Choosing the same date again neither reloads nor restarts the 15-minute window.
		if (!newSelectedShiftDate.equals(selectedShiftDate)) {
			selectedShiftDate = newSelectedShiftDate;
			lastTimeShiftSelected = System.currentTimeMillis();
			setupReports();
		}
	}
	
	protected void selectedShiftIndexChanged(int newSelectedShiftIndex) {
		// Same rule as for the date: only a different index reloads and restamps the time.
		if (newSelectedShiftIndex != selectedShiftIndex) {
			selectedShiftIndex = newSelectedShiftIndex;
			lastTimeShiftSelected = System.currentTimeMillis();
			setupReports();
		}
	}
	
	/**
	 * Refreshes the date and shift buttons, works out whose report to show, loads the orders once
	 * and rebuilds all five tabs from them.
	 */
	private void setupReports() {
	    Button reportsDateButton = (Button)findViewById(R.id.reportsDateButton);
	    reportsDateButton.setText(selectedShiftDate.toShortestString());
	    
	    String[] shiftDescriptions = s().getRestaurant().getWaiterShiftDescriptions();
	    Button reportsShiftButton = (Button)findViewById(R.id.reportsShiftButton);
	    reportsShiftButton.setText(shiftDescriptions[selectedShiftIndex]);
	    
	    Waiter targetWaiter = null;
	    // A logged-in waiter can only see their own report, and only with report permission;
	    // otherwise the report is for the static selectedWaiter.
	    if (s().isWaiterLoggedIn()) {
		    targetWaiter = s().getWaiterLoggedIn();
		    if (!targetWaiter.getAllowedToViewReports()) {
		    	Toast.makeText(this, this.getString(R.string.view_report_not_allowed), Toast.LENGTH_SHORT).show();
	    		// Returns before any load, so the tabs and reportWaiter keep their earlier
	    		// contents.
	    		goBackwards(OrderListActivity.class);
	    		return;
		    }
	    } else
	    	targetWaiter = ReportsActivity.selectedWaiter;
	    
	    // Every tab works from this one sorted list, so all five agree on the same set of orders.
	    final List<Order> orders = c().loadOrderList(targetWaiter, selectedShiftDate, selectedShiftIndex).getOrdersSorted();
	    reportWaiter = targetWaiter;
	    
	    setupOrders(orders);
	    setupFree(orders);
	    setupCanceled(orders);
	    setupReductions(orders);
	    setupDiscounts(orders);
	}
	
    /**
     * Count label shows open orders over all orders; price label shows the amount still to pay and
     * the full amount.
     */
    private void setupOrders(final List<Order> orders) {
	    TextView reportsOrdersTotalNumberTextView = (TextView)findViewById(R.id.reportsOrdersTotalNumberTextView);
	    int total = orders.size();
	    int open = 0;
	    for (Order o : orders)
	    	if (!o.isClosed())
	    		open++;
	    // With 10 orders of which 3 are not closed, this gives "3 / 10".
	    String s = open+" / "+total;
	    reportsOrdersTotalNumberTextView.setText(s);
	    ordersTabNumber = s;
	    
	    TextView reportsOrdersTotalPriceTextView = (TextView)findViewById(R.id.reportsOrdersTotalPriceTextView);
	    double p1Sum = 0;
	    double p2Sum = 0;
	    for (Order o : orders) {
	    	double p1 = o.getTotalPriceToBePaid();
	    	// p2 is the full value of the order: what is still owed plus what was paid.
	    	double p2 = p1+o.getTotalPricePaid();
	    	p1Sum += p1;
	    	p2Sum += p2;
	    }
	    // When nothing was paid the two sums match and one price is shown; with 20 to pay and 30
	    // paid the label reads 20 / 50, formatted by priceToString.
	    if (p1Sum == p2Sum)
	    	s = Waiter2Util.priceToString(p2Sum);
	    else
	    	s = Waiter2Util.priceToString(p1Sum)+" / "+Waiter2Util.priceToString(p2Sum);
	    reportsOrdersTotalPriceTextView.setText(s);
	    ordersTabPrice = s;
	    
	    ListView reportsOrdersListView = (ListView)findViewById(R.id.reportsOrdersListView);
	    reportsOrdersListView.setAdapter(
	    		new OrderArrayAdapter(this, orders, null, false, null, s()));
	    reportsOrdersListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is checked against the list size before the cast; the order goes to
				// the session so ShowOrderActivity can show it.
				if (id >= 0 && orders.size() > id) {
					Order order = orders.get((int)id);
					s().setSelectedOrderToShow(order);
					goForward(ShowOrderActivity.class);
				}
			}
	    });
	    // Kept for printing.
	    ordersTabOrders = orders;
    }
    
    /**
     * Pairs every free product with its order so the total can be summed and a tapped row can open
     * that order; the list is sorted with OrderProductWithOrder.sort.
     */
    private void setupFree(List<Order> orders) {
	    final List<OrderProductWithOrder> products = new ArrayList<OrderProductWithOrder>();
	    for (Order o : orders) {
	    	List<OrderProduct> fops = o.getFreeOrderProducts();
	    	for (OrderProduct p : fops)
	    		products.add(new OrderProductWithOrder(p, o));
	    }
	    OrderProductWithOrder.sort(products);
	    
	    TextView reportsFreeTotalNumberTextView = (TextView)findViewById(R.id.reportsFreeTotalNumberTextView);
	    // The count is the summed quantity, not the row count: rows with quantities 2 and 3 give
	    // 5.
	    double q = 0;
	    for (OrderProductWithOrder p : products)
	    	q += p.getOrderProduct().getQuantity();
	    String s = Waiter2Util.quantityToString(q);
	    reportsFreeTotalNumberTextView.setText(s);
	    freeTabNumber = s;
	    
	    TextView reportsFreeTotalPriceTextView = (TextView)findViewById(R.id.reportsFreeTotalPriceTextView);
	    double total = 0;
	    for (OrderProductWithOrder p : products)
	    	total += p.getOrderProduct().getTotalPrice(false, true, true, true);
	    s = Waiter2Util.priceToString(total);
	    reportsFreeTotalPriceTextView.setText(s);
	    freeTabPrice = s;
	    
	    ListView reportsFreeListView = (ListView)findViewById(R.id.reportsFreeListView);
	    reportsFreeListView.setAdapter(new OrderProductArrayAdapter(this, products, null, false, true, true, false, s()));
	    // Same guarded tap handler as the orders tab, opening the product's order.
	    reportsFreeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0 && products.size() > id) {
					Order order = products.get((int)id).getOrder();
					s().setSelectedOrderToShow(order);
					goForward(ShowOrderActivity.class);
				}
			}
	    });
	    freeTabProducts = products;
    }
    
    /**
     * Same layout as the free tab, built from each order's canceled products.
     */
    private void setupCanceled(List<Order> orders) {
	    final List<OrderProductWithOrder> products = new ArrayList<OrderProductWithOrder>();
	    for (Order o : orders) {
	    	List<OrderProduct> cops = o.getCanceledOrderProducts();
	    	for (OrderProduct p : cops)
	    		products.add(new OrderProductWithOrder(p, o));
	    }
	    OrderProductWithOrder.sort(products);
	    
	    TextView reportsCanceledTotalNumberTextView = (TextView)findViewById(R.id.reportsCanceledTotalNumberTextView);
	    double q = 0;
	    for (OrderProductWithOrder p : products)
	    	q += p.getOrderProduct().getQuantity();
	    String s = Waiter2Util.quantityToString(q);
	    reportsCanceledTotalNumberTextView.setText(s);
	    canceledTabNumber = s;
	    
	    TextView reportsCanceledTotalPriceTextView = (TextView)findViewById(R.id.reportsCanceledTotalPriceTextView);
	    double total = 0;
	    for (OrderProductWithOrder p : products)
	    	total += p.getOrderProduct().getTotalPrice(true, true, false, true);
	    s = Waiter2Util.priceToString(total);
	    reportsCanceledTotalPriceTextView.setText(s);
	    canceledTabPrice = s;
	    
	    ListView reportsCanceledListView = (ListView)findViewById(R.id.reportsCanceledListView);
	    reportsCanceledListView.setAdapter(new OrderProductArrayAdapter(this, products, null, true, false, true, false, s()));
	    reportsCanceledListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0 && products.size() > id) {
					Order order = products.get((int)id).getOrder();
					s().setSelectedOrderToShow(order);
					goForward(ShowOrderActivity.class);
				}
			}
	    });
	    canceledTabProducts = products;
    }
    
    /**
     * Same layout, built from price-reduced products; both labels show a reduction figure followed
     * by a base figure in parentheses.
     */
    private void setupReductions(List<Order> orders) {
	    final List<OrderProductWithOrder> products = new ArrayList<OrderProductWithOrder>();
	    for (Order o : orders) {
	    	List<OrderProduct> rops = o.getPriceReducedOrderProducts();
	    	for (OrderProduct p : rops)
	    		products.add(new OrderProductWithOrder(p, o));
	    }
	    OrderProductWithOrder.sort(products);
	    
	    TextView reportsReductionsTotalNumberTextView = (TextView)findViewById(R.id.reportsReductionsTotalNumberTextView);
	    double reductionNumber = 0;
	    double quantity = 0;
	    for (OrderProductWithOrder p : products) {
	    	// Counts reductions per item times quantity: 2 items with 3 reductions each give 6,
	    	// and with quantity 2 the label reads 6 (2).
	    	reductionNumber += p.getOrderProduct().getQuantity() * p.getOrderProduct().getPriceReductionNumberPerItem();
	    	quantity += p.getOrderProduct().getQuantity();
	    }
	    String s = Waiter2Util.quantityToString(reductionNumber)+" ("+Waiter2Util.quantityToString(quantity)+")";
	    reportsReductionsTotalNumberTextView.setText(s);
	    reductionsTabNumber = s;
	    
	    TextView reportsReductionsTotalPriceTextView = (TextView)findViewById(R.id.reportsReductionsTotalPriceTextView);
	    double reduction = 0;
	    double total = 0;
	    for (OrderProductWithOrder p : products) {
	    	// The first figure is the reduction per item times quantity; the parenthesized one is
	    	// getTotalPrice with this tab's flags.
	    	reduction += p.getOrderProduct().getQuantity() * p.getOrderProduct().getTotalPriceReductionPerItem();
	    	total += p.getOrderProduct().getTotalPrice(true, false, true, false);
	    }
	    s = Waiter2Util.priceToString(reduction)+" ("+Waiter2Util.priceToString(total)+")";
	    reportsReductionsTotalPriceTextView.setText(s);
	    reductionsTabPrice = s;
	    
	    ListView reportsReductionsListView = (ListView)findViewById(R.id.reportsReductionsListView);
	    reportsReductionsListView.setAdapter(new OrderProductArrayAdapter(this, products, null, true, false, false, false, s()));
	    reportsReductionsListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0 && products.size() > id) {
					Order order = products.get((int)id).getOrder();
					s().setSelectedOrderToShow(order);
					goForward(ShowOrderActivity.class);
				}
			}
	    });
	    reductionsTabProducts = products;
    }
    
    private void setupDiscounts(List<Order> orders) {
	    // Same layout, built from discounted products; the price label shows the discount given
	    // and, in parentheses, the price before discount.
	    final List<OrderProductWithOrder> products = new ArrayList<OrderProductWithOrder>();
	    for (Order o : orders) {
	    	List<OrderProduct> dops = o.getDiscountedOrderProducts();
	    	for (OrderProduct p : dops)
				products.add(new OrderProductWithOrder(p, o));
	    }
	    OrderProductWithOrder.sort(products);
	    
	    TextView reportsDiscountsTotalNumberTextView = (TextView)findViewById(R.id.reportsDiscountsTotalNumberTextView);
	    double q = 0;
	    for (OrderProductWithOrder p : products)
	    	q += p.getOrderProduct().getQuantity();
	    String s = Waiter2Util.quantityToString(q);
	    reportsDiscountsTotalNumberTextView.setText(s);
	    discountsTabNumber = s;
	    
	    TextView reportsDiscountsTotalPriceTextView = (TextView)findViewById(R.id.reportsDiscountsTotalPriceTextView);
	    double discount = 0;
	    double total = 0;
	    for (OrderProductWithOrder p : products) {
	    	double priceBeforeDiscount =
		    	p.getOrderProduct().getQuantity() * p.getOrderProduct().getPricePerItemIncludingChoices(true);
	    	double priceAfterDiscount =
		    	OrderProduct.calculatePriceAfterDiscount(priceBeforeDiscount, p.getOrderProduct().calculateTotalDiscount());
		    discount += priceBeforeDiscount - priceAfterDiscount;
			total += priceBeforeDiscount;
	    }
	    s = Waiter2Util.priceToString(discount)+" ("+Waiter2Util.priceToString(total)+")";
	    reportsDiscountsTotalPriceTextView.setText(s);
	    discountsTabPrice = s;
	    
	    ListView reportsDiscountsListView = (ListView)findViewById(R.id.reportsDiscountsListView);
	    reportsDiscountsListView.setAdapter(new OrderProductArrayAdapter(this, products, null, true, false, true, false, s()));
	    reportsDiscountsListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0 && products.size() > id) {
					Order order = products.get((int)id).getOrder();
					s().setSelectedOrderToShow(order);
					goForward(ShowOrderActivity.class);
				}
			}
	    });
	    discountsTabProducts = products;
    }
    

	public void onReportsBackButtonClick(View v) {
		// The null argument passes no target activity to goBackwards.
		goBackwards(null);
	}

	/**
	 * Prints the tab now shown, using the strings and lists saved by the last setup pass; date and
	 * shift are read again from the static selection.
	 */
	public void onReportsPrintButtonClick(View v) {	
	    String date = selectedShiftDate.toShortestString();
	    String shift = s().getRestaurant().getWaiterShiftDescriptions()[selectedShiftIndex];

		TabHost tabHost = (TabHost)findViewById(R.id.reportsTabHost);
		String selectedTab = tabHost.getCurrentTabTag();
		// A tab tag that matches none of the five prints nothing.
		if (selectedTab.equals(TAB_TAG_ORDERS))
			printReport(new ReportTicketToPrint.OrdersReport("Αναφορά παραγγελιών", reportWaiter, date, shift, ordersTabNumber, ordersTabPrice, ordersTabOrders));
		else if (selectedTab.equals(TAB_TAG_FREE))
			printReport(new ReportTicketToPrint.OrderProductsReport("Αναφορά κεράσματων", reportWaiter, date, shift, freeTabNumber, freeTabPrice, freeTabProducts));
		else if (selectedTab.equals(TAB_TAG_CANCELED))
			printReport(new ReportTicketToPrint.OrderProductsReport("Αναφορά ακυρώσεων", reportWaiter, date, shift, canceledTabNumber, canceledTabPrice, canceledTabProducts));
		else if (selectedTab.equals(TAB_TAG_REDUCTIONS))
			printReport(new ReportTicketToPrint.OrderProductsReport("Αναφορά εισιτηρίων", reportWaiter, date, shift, reductionsTabNumber, reductionsTabPrice, reductionsTabProducts));
		else if (selectedTab.equals(TAB_TAG_DISCOUNTS))
			printReport(new ReportTicketToPrint.OrderProductsReport("Αναφορά εκπτώσεων", reportWaiter, date, shift, discountsTabNumber, discountsTabPrice, discountsTabProducts));
	}

}
