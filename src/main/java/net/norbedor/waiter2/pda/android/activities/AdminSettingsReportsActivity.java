/*
 * Picks a waiter filter before opening reports or statistics. On each resume the spinner is
 * rebuilt with "all waiters" at position 0, followed by the restaurant's waiters in list order.
 * The OK handlers turn the selection back into a Waiter, where null means all waiters. They hand
 * it to the target screen through its static setter and only then navigate there.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;
import net.norbedor.waiter2.pda.android.R;

public class AdminSettingsReportsActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_settings_reports);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Spinner adminSettingsReportsWaiterSpinner = (Spinner) findViewById(R.id.adminSettingsReportsWaiterSpinner);
		List<String> waiterNames = new ArrayList<String>();
		waiterNames.add(getString(R.string.all_waiters));
		List<Waiter> waiters = s().getRestaurant().getWaiters();
		for(Waiter waiter : waiters) {
			waiterNames.add(waiter.getLoginNameAndName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, waiterNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adminSettingsReportsWaiterSpinner.setAdapter(adapter);		
	}
	
	/**
	 * Position 3 maps to waiters.get(2); position 0, no selection (-1) or an index beyond the
	 * current list all give null. This relies on the list keeping the order it had when the
	 * spinner was filled.
	 */
	private Waiter getSelectedWaiter() {
		Waiter selectedWaiter = null;
		Spinner adminSettingsReportsWaiterSpinner = (Spinner) findViewById(R.id.adminSettingsReportsWaiterSpinner);
		int selectedPosition = adminSettingsReportsWaiterSpinner.getSelectedItemPosition();
		if(selectedPosition != 0) {
			int index = selectedPosition - 1; // -1 since 0 is for "All waiters"
			List<Waiter> waiters = s().getRestaurant().getWaiters();
			if(index >= 0 && index < waiters.size()) {
				selectedWaiter = waiters.get(index);
			}					
		}
		return selectedWaiter;
	}
	
	public void onAdminSettingsReportsOkButtonClick(final View view) {
		// Set before goForward so the report screen can read the filter when it opens.
		ReportsActivity.setSelectedWaiter(getSelectedWaiter());
		goForward(ReportsActivity.class);
	}
	
	public void onAdminSettingsStatisticsOkButtonClick(final View view) {
		// Same hand-off as for reports, using the statistics screen's own setter.
		StatisticsActivity.setSelectedWaiter(getSelectedWaiter());
		goForward(StatisticsActivity.class);
	}
	
	public void onAdminSettingsReportsBackButtonClick(final View view) {
		goBack();
	}
	
	protected void goBack() {
		goBackwards(null); // will call the previous / no processing
	}
}
