/*
 * Shows each order product, paired with an Order that may be null, as a row from
 * R.layout.order_product_list_item. A row holds quantity and name, a discount, a price, a
 * description prefixed with the order's table and time, and an optional line of times. The
 * constructor flags decide how the price is computed and whether paid prices and the times line
 * show. The product's status (free, paid or canceled) then greys, hides or strikes through parts
 * of the row, and membership in the selected list tints it.
 */
package net.norbedor.waiter2.pda.android.activities.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.OrderProductWithOrder;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;

public class OrderProductArrayAdapter extends ArrayAdapter<OrderProductWithOrder> {

	private Activity activity;

	/**
	 * Products to highlight, matched with contains so equals decides; null highlights nothing.
	 */
	private List<OrderProduct> orderProductsSelected;

	private boolean zeroIfFree;

	private boolean hidePayedPrice;

	private boolean includeReductions;

	private boolean hideExtra;
	
	private Waiter2AndroidControllerState state;

	/**
	 * Sets all four display flags to true.
	 */
	public OrderProductArrayAdapter(Activity activity, List<OrderProductWithOrder> orderProducts, List<OrderProduct> orderProductsSelected, Waiter2AndroidControllerState state) {
		this(activity, orderProducts, orderProductsSelected, true, true, true, true, state);
	}

	public OrderProductArrayAdapter(Activity activity, List<OrderProductWithOrder> orderProducts, List<OrderProduct> orderProductsSelected, boolean zeroIfFree, boolean hidePayedPrice, boolean includeReductions, boolean hideExtra, Waiter2AndroidControllerState state) {
		super(activity, R.layout.order_product_list_item, R.id.orderProductListItemText, orderProducts);
		this.activity = activity;
		this.orderProductsSelected = orderProductsSelected;
		this.zeroIfFree = zeroIfFree;
		this.hidePayedPrice = hidePayedPrice;
		this.includeReductions = includeReductions;
		this.hideExtra = hideExtra;
		this.state = state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.order_product_list_item, null, true);

		OrderProductWithOrder po = getItem(position);
		OrderProduct p = po.getOrderProduct();
		Order order = po.getOrder();

		TextView header = (TextView) rowView.findViewById(R.id.orderProductListItemHeader);
		header.setText(p.getQuantityFormated() + " " + p.getProductName());

		TextView discount = (TextView) rowView.findViewById(R.id.orderProductListItemDiscount);
		String d = OrderProduct.formatDiscount(p.calculateTotalDiscount());
		discount.setText(d);
		// An empty formatted discount removes the view, so it takes no space in the row.
		if (d.length() == 0) {
			discount.setVisibility(View.GONE);
		}

		TextView price = (TextView) rowView.findViewById(R.id.orderProductListItemPrice);
		double total;
		// A paid product shows the amount recorded as paid. Otherwise the price is computed from
		// the zeroIfFree and includeReductions flags, with the other two arguments fixed.
		if (p.isPaid()) {
			total = p.getPricePaid();
		} else {
			total = p.getTotalPrice(zeroIfFree, true, false, includeReductions);
		}
		price.setText(Waiter2Util.priceToString((float) total));

		TextView text = (TextView) rowView.findViewById(R.id.orderProductListItemText);
		String orderData;
		if (order != null) {
			String table = order.getTable(state.getRestaurant()).getName();
			String time = Waiter2Util.dateTimeToFlexibleString(order.getCreateTime());
			orderData = table + " " + time;
		} else {
			orderData = "";
		}
		// With an order the text reads "(table time) " followed by the choices and comments;
		// without one only the choices and comments show.
		text.setText((orderData.length() > 0 ? "(" + orderData + ") " : "") + p.getChoicesAndCommentsDescription());
		if (text.length() == 0 && !hideExtra) {
			text.setVisibility(View.GONE);
		}

		TextView extra = (TextView) rowView.findViewById(R.id.orderProductListItemExtra);
		if (hideExtra) {
			extra.setVisibility(View.GONE);
		} else {
			String t = Waiter2Util.dateTimeToFlexibleString(p.getLastEditTime());
			String s;
			// At most one status suffix is added, checked in the order free, canceled, paid; a
			// paid product also shows its bill id passed through fourDigit.
			if (p.isFree()) {
				s = " " + activity.getString(R.string.time_free) + t;
			} else if (p.isCanceled()) {
				s = " " + activity.getString(R.string.time_canceled) + t;
			} else if (p.isPaid()) {
				s = " " + activity.getString(R.string.time_paid) + "(" + Waiter2Util.fourDigit(p.getBillId()) + ") " + t;
			} else {
				s = "";
			}
			extra.setText(activity.getString(R.string.time_ordered) + Waiter2Util.dateTimeToFlexibleString(p.getCreateTime()) + s);
		}

		if (p.isFree() || p.isPaid() || p.isCanceled()) {
			header.setTextColor(Color.GRAY);
			price.setTextColor(Color.GRAY);
			text.setTextColor(Color.GRAY);
		}

		// With hidePayedPrice a paid row keeps only its header, description and times.
		if (p.isPaid() && hidePayedPrice) {
			discount.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
		}

		// The description is not struck through, so choices and comments stay readable.
		if (p.isCanceled()) {
			header.setPaintFlags(header.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		if ((orderProductsSelected != null && orderProductsSelected.contains(p))) {
			rowView.setBackgroundColor(Color.parseColor("#a050b060"));
		}

		return rowView;
	}
}
