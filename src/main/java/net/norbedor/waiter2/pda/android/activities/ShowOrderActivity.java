/*
 * Shows one order that another screen stored in the controller state as the order to show. Each
 * time the screen comes to the front, onResume reads that order again and fills the views. These
 * show its open and closed times, the waiter who created it, its table, its price and a list of
 * its products. With no such order it logs an error and returns to the login screen. The print
 * button builds an order report from the same state entry.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;
import net.norbedor.waiter2.common.dataobjects.OrderProductWithOrder;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.activities.adapters.OrderProductArrayAdapter;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

/**
 * 
 * ShowOrder activity.
 * 
 */
public class ShowOrderActivity extends MyActivity {

	/**
	 * 
	 * Called when the activity is first created.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. The views are filled in onResume, so they reflect the
		// current state each time the activity returns to the front.
		setContentView(R.layout.show_order);
	}

	/**
	 * 
	 * Setup controls.
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Waiter2AndroidControllerState state = s();

		// obtain the order
		Order order = state.getSelectedOrderToShow();
		// With no selected order nothing can be shown, so the screen logs and returns to login.
		// The return stops the view filling below from running on a null order.
		if (order == null) {
			l()
					.error("Error restoring " + this.getClass().getSimpleName() + ". Going back to " + LoginActivity.class.getName(),
							null);
			goBackwards(LoginActivity.class);
			return;
		}

		{
			TextView showOrderTimeOpenTextView = (TextView) findViewById(R.id.showOrderTimeOpenTextView);
			showOrderTimeOpenTextView.setText(Waiter2Util.dateTimeToFlexibleString(order.getCreateTime()));
		}
		{
			TextView showOrderTimeClosedTextView = (TextView) findViewById(R.id.showOrderTimeClosedTextView);
			String s;
			// A closed order shows its last edit time as the closing time. An open order shows an
			// empty field.
			if (order.isClosed())
				s = Waiter2Util.dateTimeToFlexibleString(order.getLastEditTime());
			else
				s = "";
			showOrderTimeClosedTextView.setText(s);
		}

		{
			TextView showOrderWaiterTextView = (TextView) findViewById(R.id.showOrderWaiterTextView);
			Waiter waiter = state.getRestaurant().getWaiterById(order.getCreateWaiterId());
			showOrderWaiterTextView.setText(waiter.getLoginNameAndName());
		}

		{
			TextView showOrderTableTextView = (TextView) findViewById(R.id.showOrderTableTextView);
			showOrderTableTextView.setText(order.getTable(state.getRestaurant()).getRoomAndName());
		}

		{
			TextView showOrderPriceTextView = (TextView) findViewById(R.id.showOrderPriceTextView);
			double unpaid = order.getTotalPriceToBePaid();
			double paid = order.getTotalPricePaid();
			double total = unpaid + paid;
			String ss;
			// Unpaid plus paid gives the total. With nothing paid, paid is zero, so unpaid equals
			// total and only one price shows. With 12.50 unpaid and 7.50 paid, the total is 20.00
			// and the text reads unpaid, a slash, then total.
			if (unpaid == total)
				ss = Waiter2Util.priceToString((float) total);
			else
				ss = Waiter2Util.priceToString((float) unpaid) + " / " + Waiter2Util.priceToString((float) total);
			showOrderPriceTextView.setText(ss);
		}

		{
			List<OrderProduct> orderProducts = order.getOrderProductsSorted(false);
			ListView showOrderProductListListView = (ListView) findViewById(R.id.showOrderProductListListView);
			showOrderProductListListView.setAdapter(new OrderProductArrayAdapter(this,
					OrderProductWithOrder.createOrderProductWithOrderList(orderProducts, null), null, true, false, true, false,
					state));
		}

	}

	/**
	 * 
	 * Back button click. We go back to the previous screen.
	 * 
	 */
	public void onShowOrderBackButtonClick(View v) {
		goBackwards(null);
	}

	/**
	 * 
	 * Print button click.
	 * 
	 */
	public void onShowOrderPrintButtonClick(View v) {
		// The order is read from the state again at click time rather than from a field kept by
		// onResume.
		printReport(new ReportTicketToPrint.OrderReport(s().getSelectedOrderToShow()));
	}

}
