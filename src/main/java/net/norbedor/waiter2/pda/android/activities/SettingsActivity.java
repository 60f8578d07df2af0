/*
 * Builds a preference screen from the settings XML. Clicking the customPref entry reads the
 * checkboxPref boolean from the app's default shared preferences, which is true when unset, and
 * shows it in a toast.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;

@Deprecated
public class SettingsActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		Preference customPref = (Preference) findPreference("customPref");
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				Waiter2AndroidApplication app = Waiter2AndroidApplication.getSingleton(SettingsActivity.this);
				boolean checkboxPref = PreferenceManager.getDefaultSharedPreferences(app)
						.getBoolean("checkboxPref", true);

				Toast.makeText(SettingsActivity.this, "checkboxPref:"+checkboxPref, Toast.LENGTH_LONG).show();
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
}
