/*
 * Shows statistics for one waiter and one shift, given as a date plus an index into the
 * restaurant's shift descriptions. The figures appear as text in two tabs, sums and per product.
 * The shift choice is held in static volatile fields, so it carries over between instances of the
 * activity. onResume first resets a stale or out-of-range choice to the current shift, then
 * rebuilds the top bar and both texts. The date picker and the shift list change one field each,
 * and each change triggers a rebuild. The print button sends the visible tab's text, with the
 * shown date, shift and waiter, to the printer.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.AndroidUtil;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.util.Calendar;
import java.util.Date;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;
import net.norbedor.waiter2.pda.android.util.StatisticsUtil;

public class StatisticsActivity extends MyActivity {

	// tab tags
	private static final String TAB_TAG_SUM = "sum";
	/**
	 * The print button also compares these tags with the current tab to pick which text to print.
	 */
	private static final String TAB_TAG_PER_PRODUCT = "per_product";

	// waiter field. State
	private static volatile Waiter selectedWaiter = null;

	// shift. state
	private static volatile MyDate selectedShiftDate = null;
	/**
	 * This is an index into getWaiterShiftDescriptions(); initializeSelectedShift resets it when
	 * it is no longer below the array length.
	 */
	private static volatile int selectedShiftIndex = 0;
	/**
	 * The time in milliseconds of the last shift choice or reset. It drives the 15-minute expiry
	 * in initializeSelectedShift.
	 */
	private static volatile long lastTimeShiftSelected = 0;

	// this is the waiter used to generate the statistics. It never changes during a StatisticsActivity context
	private Waiter statisticsWaiter = null; // convenience. Not state

	/**
	 * Statistics use this waiter only when nobody is logged in, so it must be set before the
	 * activity resumes in that case.
	 */
	public static void setSelectedWaiter(Waiter waiter) {
		selectedWaiter = waiter;
	}

	/**
	 * A TabHost taken from a layout needs setup() before tabs are added. Both tab indicators are
	 * text views styled the same way, and the tab content views come from the layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		TabHost tabHost = (TabHost) findViewById(R.id.statisticsTabHost);
		tabHost.setup();
		TabHost.TabSpec spec;
		{
			spec = tabHost.newTabSpec(TAB_TAG_SUM);
			spec.setContent(R.id.statisticsSum);
			TextView tv = new TextView(this);
			tv.setText(R.string.statistics_sum);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextScaleX((float) 0.7);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.reports_tab);
			spec.setIndicator(tv);
			tabHost.addTab(spec);
		}
		{
			spec = tabHost.newTabSpec(TAB_TAG_PER_PRODUCT);
			spec.setContent(R.id.statisticsPerProduct);
			TextView tv = new TextView(this);
			tv.setText(R.string.statistics_per_product);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextScaleX((float) 0.7);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.reports_tab);
			spec.setIndicator(tv);
			tabHost.addTab(spec);
		}

	}

	/* Shift */

	// shift date button click

	public void onStatisticsDateButtonClick(View v) {
		// The dialog is managed by the activity: onCreateDialog builds it for this id once, and
		// onPrepareDialog runs before every showing.
		showDialog(DATE_DIALOG_ID);
	}

	// date dialog id
	private static final int DATE_DIALOG_ID = 0;

	// dialog creation callback. Called once per id
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DATE_DIALOG_ID returns null.
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker gives a zero-based month, and one is added before building
						// MyDate. For example, March arrives as 2 and becomes MyDate(year, 3,
						// day).
						selectedShiftDateChanged(new MyDate(year, monthOfYear + 1, dayOfMonth));
					}
				};
				// setTime accepts selectedShiftDate, so MyDate is a Date. This runs once per
				// dialog id, so later openings get the date from onPrepareDialog.
				Calendar c = Calendar.getInstance();
				c.setTime(selectedShiftDate);
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based like the picker's month argument, so it is passed
				// on without conversion.
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				dialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
				break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The picker is refreshed on each showing, because selectedShiftDate may have changed by
		// selection or by reset since the dialog was built.
		if (id == DATE_DIALOG_ID) {
			Calendar c = Calendar.getInstance();
			c.setTime(selectedShiftDate);
			((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	// shift button click

	public void onStatisticsShiftButtonClick(View v) {
		// The chosen list position becomes the shift index. It indexes the same descriptions array
		// that the shift button text comes from.
		String[] items = s().getRestaurant().getWaiterShiftDescriptions();
		AndroidUtil.showListDialog(this, "", items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedShiftIndexChanged(which);
			}
		});
	}

	/* Other */

	// activity created or switched to (data changed). We setup the shift and the statistics.

	@Override
	protected void onResume() {
		super.onResume();

		// This must come first: setupStatistics reads selectedShiftDate and indexes the
		// descriptions with selectedShiftIndex.
		initializeSelectedShift();
		setupStatistics();

	}

	private void initializeSelectedShift() {
		Restaurant r = s().getRestaurant();

		// build list
		String[] items = r.getWaiterShiftDescriptions();

		// initialize shift
		if (selectedShiftDate == null || System.currentTimeMillis() - lastTimeShiftSelected > DateUtils.MINUTE_IN_MILLIS * 15
				|| selectedShiftIndex >= items.length) {
			// The choice resets when no date was chosen yet, when over 15 minutes passed since the
			// last choice, or when the index no longer fits the list. For example, a shift picked
			// at 10:00 is replaced on a resume at 10:16. The returned array holds the MyDate at 0
			// and the Integer index at 1.
			Object[] shift = r.getWaiterShiftDateIndex(new Date());
			selectedShiftDate = (MyDate) shift[0];
			selectedShiftIndex = (Integer) shift[1];
			// Stamping the reset time keeps this shift through resumes within the next 15 minutes.
			lastTimeShiftSelected = System.currentTimeMillis();
		}

	}

	// shift date changed

	protected void selectedShiftDateChanged(MyDate date) {
		// Picking the same date does nothing. A new date restarts the 15-minute window and
		// rebuilds the statistics.
		if (!date.equals(selectedShiftDate)) {
			selectedShiftDate = date;
			lastTimeShiftSelected = System.currentTimeMillis();
			setupStatistics();
		}
	}

	// shift index changed

	protected void selectedShiftIndexChanged(int index) {
		// As with the date, the same index is ignored and a new one restarts the window and
		// rebuilds.
		if (index != selectedShiftIndex) {
			selectedShiftIndex = index;
			lastTimeShiftSelected = System.currentTimeMillis();
			setupStatistics();
		}
	}

	private void setupStatistics() {
		// topbar

		{
			Button statisticsDateButton = (Button) findViewById(R.id.statisticsDateButton);
			statisticsDateButton.setText(selectedShiftDate.toShortestString());
		}
		{
			String[] items = s().getRestaurant().getWaiterShiftDescriptions();
			Button statisticsShiftButton = (Button) findViewById(R.id.statisticsShiftButton);
			statisticsShiftButton.setText(items[selectedShiftIndex]);
		}

		// first, get waiter used to generate statistics
		Waiter waiter;
		// A logged-in waiter takes precedence over selectedWaiter. Without the statistics
		// permission, a toast shows and the screen returns to the order list before any figures
		// are computed, leaving statisticsWaiter unchanged.
		if (s().isWaiterLoggedIn()) {
			waiter = s().getWaiterLoggedIn();
			if (!waiter.getAllowedToViewStatistics()) {
				Toast.makeText(this, getString(R.string.view_statistics_not_allowed), Toast.LENGTH_SHORT).show();
				goBackwards(OrderListActivity.class);
				return;
			}
		} else {
			waiter = selectedWaiter;
		}
		// The print button uses this so the printed header names the waiter whose figures are
		// shown.
		statisticsWaiter = waiter;

		// sum
		setupSums(waiter);
		// per product
		setupPerProduct(waiter);
	}

	private void setupSums(Waiter waiter) {
		TextView statisticsSumTextView = (TextView) findViewById(R.id.statisticsSumTextView);
		// StatisticsUtil computes the text from the waiter, the shift date and index, the
		// controller and the state.
		statisticsSumTextView.setText(StatisticsUtil.setupSums(waiter, selectedShiftDate, selectedShiftIndex, c(), s()));
	}

	private void setupPerProduct(Waiter waiter) {
		TextView statisticsPerProductTextView = (TextView) findViewById(R.id.statisticsPerProductTextView);
		statisticsPerProductTextView.setText(StatisticsUtil.setupPerProduct(waiter, selectedShiftDate, selectedShiftIndex, c(),
				s()));
	}

	/**
	 * 
	 * Back button click. We go back to the previous screen.
	 * 
	 */
	public void onStatisticsBackButtonClick(View v) {
		goBackwards(null);
	}

	/**
	 * 
	 * Print button click.
	 * 
	 */
	public void onStatisticsPrintButtonClick(View v) {
		// The date and shift labels are built the same way as the top bar buttons. The printed
		// body is copied from the visible tab's text view, so the printout matches the screen.
		String date = selectedShiftDate.toShortestString();
		String shift = s().getRestaurant().getWaiterShiftDescriptions()[selectedShiftIndex];
		{
			TabHost tabHost = (TabHost) findViewById(R.id.statisticsTabHost);
			String tag = tabHost.getCurrentTabTag();
			// Each tab prints with its own fixed title. A tag matching neither constant prints
			// nothing.
			if (tag.equals(TAB_TAG_SUM)) {
				TextView statisticsSumTextView = (TextView) findViewById(R.id.statisticsSumTextView);
				String text = statisticsSumTextView.getText().toString();
				printReport(new ReportTicketToPrint.TextReport("Συγκεντρωτικά στατιστικά", statisticsWaiter, date, shift, "", "",
						text));
			} else if (tag.equals(TAB_TAG_PER_PRODUCT)) {
				TextView statisticsSumTextView = (TextView) findViewById(R.id.statisticsPerProductTextView);
				String text = statisticsSumTextView.getText().toString();
				printReport(new ReportTicketToPrint.TextReport("Στατιστικά ανά προϊόν", statisticsWaiter, date, shift, "", "",
						text));
			}
		}

	}

}
