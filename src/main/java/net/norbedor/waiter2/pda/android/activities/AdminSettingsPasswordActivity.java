/*
 * Lets the admin set a new password by typing it twice. Both fields are cleared on every resume
 * and after a successful change. The change handler checks the input, writes the password and an
 * edit time into the restaurant from s(), stores it through c().getStorage(), and then shows a
 * dialog whose OK returns to the previous screen.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import gr.cyralix.ktel.common.android.AndroidUtil;

import java.util.Date;

import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.R;

public class AdminSettingsPasswordActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_settings_password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateFields();
	}
	
	private void updateFields() {
		EditText onAdminSettingsPasswordFirstEditText = (EditText) findViewById(R.id.adminSettingsPasswordFirstEditText);
		EditText onAdminSettingsPasswordSecondEditText = (EditText) findViewById(R.id.adminSettingsPasswordSecondEditText);
		onAdminSettingsPasswordFirstEditText.setText("");
		onAdminSettingsPasswordSecondEditText.setText("");
	}
	
	public void onAdminSettingsPasswordChangeButtonClick(final View view) {
		EditText onAdminSettingsPasswordFirstEditText = (EditText) findViewById(R.id.adminSettingsPasswordFirstEditText);
		EditText onAdminSettingsPasswordSecondEditText = (EditText) findViewById(R.id.adminSettingsPasswordSecondEditText);
		
		// first check if fields are empty
		final String newPassword = onAdminSettingsPasswordFirstEditText.getText().toString().trim();
		final String secondPassword = onAdminSettingsPasswordSecondEditText.getText().toString().trim();
		// Rejects only when both fields are empty; if just one is empty the mismatch check below
		// catches it, so an empty password never gets through. Both values are trimmed first, so "
		// abc " matches "abc".
		if(newPassword.length() == 0 && secondPassword.length() == 0) {
			AndroidUtil.showInfoDialog(this, getString(R.string.enter_password_twice_short), getString(R.string.enter_password_twice));
			return;
		}
		// then check if the two passwords are equal
		if(!newPassword.equals(secondPassword)) {
			AndroidUtil.showInfoDialog(this, getString(R.string.wrong_second_password_short), getString(R.string.wrong_second_password));
			return;
		}
		// then if everything is ok change password
		Restaurant restaurant = s().getRestaurant();
		restaurant.setAdminPassword(newPassword);
		// The new edit time is set before the restaurant is stored.
		restaurant.setLastEditTime(new Date());
		c().getStorage().storeRestaurant(restaurant);
		// Fields are cleared before the dialog, so the password is no longer on screen.
		updateFields();
		AndroidUtil.showInfoDialog(this, getString(R.string.change_password), getString(R.string.password_changed), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Leaves the screen only after the confirmation is acknowledged.
						goBack();
					}
				});
	}
	
	public void onAdminSettingsPasswordBackButtonClick(final View view) {
		goBack();
	}
	
	protected void goBack() {
		goBackwards(null); // will call the previous / no processing
	}
}
