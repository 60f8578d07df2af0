package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import gr.cyralix.ktel.common.android.AndroidUtil;

import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.pda.android.R;

/**
 * 
 * TableSelect activity.
 * 
 */
public class TableSelectActivity extends MyActivity {

	/**
	 * 
	 * Called when the activity is first created. This is where you should do all of your normal static set up: create views, bind
	 * data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that state was
	 * captured. Always followed by onStart().
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_select);
	}

	/**
	 * 
	 * Called just before the activity starts interacting with the user. At this point the activity is at the top of the activity
	 * stack, with user input going to it. Always followed by onPause().
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		EditText tableSelectTableNameEditText = (EditText) findViewById(R.id.tableSelectTableNameEditText);
		// The typed name is cleared on every resume, so coming back from a table starts with an
		// empty entry.
		tableSelectTableNameEditText.setText("");

	}

	/**
	 * 
	 * Key click. We add this key's name to the table name.
	 * 
	 */
	public void onTableSelectKeyClick(View v) {
		Button b = (Button) v;
		String name = b.getText().toString();
		EditText tableSelectTableNameEditText = (EditText) findViewById(R.id.tableSelectTableNameEditText);
		// Each key button's label is the text it appends to the name.
		tableSelectTableNameEditText.setText(tableSelectTableNameEditText.getText() + name);
	}

	/**
	 * 
	 * Cancel button click. If text has been entered, clear it. Otherwise go back to
	 * the previous screen.
	 * 
	 */
	public void onTableSelectCancelButtonClick(View v) {
		EditText tableSelectTableNameEditText = (EditText) findViewById(R.id.tableSelectTableNameEditText);
		// The first cancel only clears typed text. A cancel on an empty field leaves the screen.
		if (tableSelectTableNameEditText.getText().length() > 0)
			tableSelectTableNameEditText.setText("");
		else
			goBackwards(null);
	}

	/**
	 * 
	 * Ok button click. If table name is valid, we pass the table to the controller. Otherwise we display a warning
	 * message and stay in the same activity.
	 * 
	 */
	public void onTableSelectOkButtonClick(View v) {
		EditText tableSelectTableNameEditText = (EditText) findViewById(R.id.tableSelectTableNameEditText);
		String name = tableSelectTableNameEditText.getText().toString();
		// The typed text is looked up as is. An unknown name shows a warning and keeps the user
		// here to correct it.
		Table table = s().getRestaurant().getTableByName(name);
		if (table == null) {
			AndroidUtil.showInfoDialog(this, getString(R.string.table_select), getString(R.string.wrong_table_name));
			return;
		}

		// let the controller handle the selected table
		c().tableSelected(this, table.getId());
	}

}
