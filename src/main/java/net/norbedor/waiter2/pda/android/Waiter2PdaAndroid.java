package net.norbedor.waiter2.pda.android;

import android.os.Bundle;
import android.os.Handler;

import net.norbedor.waiter2.pda.android.activities.LoginActivity;
import net.norbedor.waiter2.pda.android.activities.MyActivity;
import net.norbedor.waiter2.pda.android.activities.OrderListActivity;

/**
 * The launcher: shows the startup screen, then Login, or the order list signed in as the waiter
 * that a timed restart stored.
 */
public class Waiter2PdaAndroid extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		new Handler().post(new Runnable() {
			public void run() {
				Waiter2Preferences preferences = a().getPreferences();
				int waiterId = preferences.getPersistentLoggedInWaiterId();
				preferences.setPersistentLoggedInWaiterId(-1);
				if (waiterId >= 0 && c().signIn(waiterId)) {
					goForward(OrderListActivity.class);
				} else {
					goForward(LoginActivity.class);
				}
				finish();
			}
		});
	}
}
