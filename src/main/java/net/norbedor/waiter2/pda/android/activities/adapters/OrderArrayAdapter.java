/*
 * Shows each Order as one list row built from R.layout.order_list_item, with a header, a price and
 * a product description. The constructor stores the pending-send list, the inProgress flag, a
 * waiter and the controller state. getView reads them for every row to decide which indicator
 * shows, whether the creator's name is appended, the text colour and the background tint.
 */
package net.norbedor.waiter2.pda.android.activities.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

public class OrderArrayAdapter extends ArrayAdapter<Order> {

	private Activity activity;

	/**
	 * Orders that get a row indicator; when null, neither the progress bar nor the mark is shown.
	 */
	private List<Order> ordersWithNotesOrBillsToBeSent;

	/**
	 * Picks the indicator for a listed order: the progress bar while true, the mark while false.
	 */
	private boolean inProgress;

	/**
	 * Orders created by this waiter get the white tint; null gives every row the white tint.
	 */
	private Waiter waiter;
	
	private Waiter2AndroidControllerState state;

	public OrderArrayAdapter(Activity activity, List<Order> orders, List<Order> ordersWithNotesOrBillsToBeSent, boolean inProgress, Waiter waiter, Waiter2AndroidControllerState state) {
		super(activity, R.layout.order_list_item, R.id.orderListItemText, orders);
		this.activity = activity;
		this.ordersWithNotesOrBillsToBeSent = ordersWithNotesOrBillsToBeSent;
		this.inProgress = inProgress;
		this.waiter = waiter;
		this.state = state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.order_list_item, null, true);

		Order o = getItem(position);

		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.orderListItemProgressBar);
		if (inProgress && ordersWithNotesOrBillsToBeSent != null && ordersWithNotesOrBillsToBeSent.contains(o)) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		ImageView mark = (ImageView) rowView.findViewById(R.id.orderListItemMark);
		if (!inProgress && ordersWithNotesOrBillsToBeSent != null && ordersWithNotesOrBillsToBeSent.contains(o)) {
			mark.setVisibility(View.VISIBLE);
		} else {
			mark.setVisibility(View.GONE);
		}

		TextView header = (TextView) rowView.findViewById(R.id.orderListItemHeader);
		String table = o.getTable(state.getRestaurant()).getName();
		String time = Waiter2Util.dateTimeToFlexibleString(o.getCreateTime());
		String waiterName;
		// The creator's login name in brackets is appended only when the logged-in waiter did not
		// create the order.
		if (state.isWaiterLoggedIn() && o.getCreateWaiterId() == state.getWaiterLoggedIn().getId()) {
			waiterName = "";
		} else {
			waiterName = " [" + o.getCreateWaiter(state.getRestaurant()).getLoginName() + "]";
		}
		header.setText(table + " " + time + waiterName);

		TextView price = (TextView) rowView.findViewById(R.id.orderListItemPrice);
		// p1 is what is still owed and p2 is that plus what was already paid; 12.5 owed and 7.5
		// paid shows the formatted 12.5, " / ", then 20, while with nothing paid the two are equal
		// and one price shows.
		double p1 = o.getTotalPriceToBePaid();
		double p2 = p1 + o.getTotalPricePaid();
		String s;
		if (p1 == p2) {
			s = Waiter2Util.priceToString((float) p2);
		} else {
			s = Waiter2Util.priceToString((float) p1) + " / " + Waiter2Util.priceToString((float) p2);
		}
		price.setText(s);

		TextView text = (TextView) rowView.findViewById(R.id.orderListItemText);
		text.setText(o.getOrderProductsDescription());

		if (o.isClosed()) {
			header.setTextColor(Color.GRAY);
			price.setTextColor(Color.GRAY);
			text.setTextColor(Color.GRAY);
		}

		// Alpha 64 of 255 keeps the tint light; orders from a waiter other than the given one get
		// pink instead of white.
		if (waiter == null || waiter.getId() == o.getCreateWaiterId()) {
			rowView.setBackgroundColor(Color.argb(64, 255, 255, 255));
		} else {
			rowView.setBackgroundColor(Color.argb(64, 255, 204, 204));
		}

		return rowView;
	}
}
