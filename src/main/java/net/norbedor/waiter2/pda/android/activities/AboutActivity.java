/*
 * Shows the about screen with the installed package's version, and its back button returns through
 * goBackwards.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;

public class AboutActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	protected void onResume() {
		// Setting the version in onResume refreshes it each time the screen comes back to the
		// front.
		super.onResume();
		((TextView) findViewById(R.id.aboutVersionTextView)).setText(Waiter2AndroidApplication.getVersionFormated());
	}

	/**
	 * Takes the clicked View, as a layout click handler must, and passes null to goBackwards.
	 */
	public void onAboutBackButtonClick(View view) {
		goBackwards(null);
	}
}
