/*
 * Drives a login screen whose two fields are filled by on-screen key buttons rather than typed
 * directly. The userNameEditTextFocused flag decides which field receives key text, which field
 * Cancel clears, and whether OK moves to the password field or tries to sign in. updateFocus only
 * repaints the field backgrounds to match the flag. A successful sign-in moves forward to
 * OrderListActivity. The options menu leads to admin settings behind a password dialog, to an
 * about screen and to the log screen.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.AndroidUtil;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import net.norbedor.waiter2.pda.android.R;

public class LoginActivity extends MyActivity {
	
	/**
	 * True targets the user-name field and false the password field; onResume resets it to true.
	 */
	private boolean userNameEditTextFocused = true; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        
    }

    /** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		EditText loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        EditText loginUserPasswordEditText = (EditText) findViewById(R.id.loginUserPasswordEditText);
        // Both fields are cleared on every resume, so coming back from a later screen starts a
        // fresh login.
        loginUserNameEditText.setText("");
        loginUserPasswordEditText.setText("");
        userNameEditTextFocused = true;
        updateFocus();
        
        TextView loginNotificationTextView = (TextView)findViewById(R.id.loginNotificationTextView);
        MyDate expirationDate = a().getPreferences().getExpirationDate();
        // The notice appears when differenceInDays against today is 7 or less, which includes any
        // negative result; with no expiration date the notice is blanked.
        if(expirationDate!=null && expirationDate.differenceInDays(new MyDate())<=7) {
        	loginNotificationTextView.setText(getString(R.string.expiration_date)+" "+KtelJseUtil.formatShortDate(expirationDate));
        } else {
        	loginNotificationTextView.setText("");
        }

	}

	/**
	 * Must be called after every change to userNameEditTextFocused, or the highlighted field no
	 * longer matches the one that receives key presses.
	 */
	private void updateFocus() {
        EditText loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        EditText loginUserPasswordEditText = (EditText) findViewById(R.id.loginUserPasswordEditText);
    	if(userNameEditTextFocused) {
    		loginUserNameEditText.setBackgroundResource(R.drawable.edit_text_focused);
            loginUserPasswordEditText.setBackgroundResource(R.drawable.edit_text);
        } else {
        	loginUserNameEditText.setBackgroundResource(R.drawable.edit_text);
            loginUserPasswordEditText.setBackgroundResource(R.drawable.edit_text_focused);
        }
    }
    
    public void onLoginKeyClick(View v) {
        // The pressed button's own label is the appended text, so one handler serves every key
        // button in the layout.
        Button myButton = (Button)v;
        String buttonText = myButton.getText().toString();
        EditText loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        EditText loginUserPasswordEditText = (EditText) findViewById(R.id.loginUserPasswordEditText);
        if(userNameEditTextFocused) {
        	loginUserNameEditText.setText(loginUserNameEditText.getText()+buttonText);
        } else {
        	loginUserPasswordEditText.setText(loginUserPasswordEditText.getText()+buttonText);
        }
    }
  
    public void onLoginMenuButtonClick(View v) {
    	openOptionsMenu();
    }
    
    public void onLoginCancelButtonClick(View v) {
    	EditText loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        EditText loginUserPasswordEditText = (EditText) findViewById(R.id.loginUserPasswordEditText);
        // Cancel works in steps. In the user-name field it clears the text. In the password field
        // it first clears a non-empty password, and only an empty password moves focus back to the
        // user name.
        if(userNameEditTextFocused) {
        	loginUserNameEditText.setText("");
        } else {
        	if(loginUserPasswordEditText.getText().length()==0) {
        		userNameEditTextFocused = true;
        		updateFocus();
        	} else {
        		loginUserPasswordEditText.setText("");
        	}
        }
    }
    
    public void onLoginOkButtonClick(View v) {
    	// The first OK press only moves focus to the password field; sign-in happens on a press
    	// while the password field is active.
    	if(userNameEditTextFocused) {
    		userNameEditTextFocused = false;
    		updateFocus();
    	} else {
    		signIn();
    	}
    }
    
    private void signIn() {
    	EditText loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        EditText loginUserPasswordEditText = (EditText) findViewById(R.id.loginUserPasswordEditText);
        // Both values are trimmed, so leading or trailing spaces entered with the key buttons take
        // no part in the check.
        String userName = loginUserNameEditText.getText().toString().trim();
        String password = loginUserPasswordEditText.getText().toString().trim();
        boolean success = c().signIn(userName, password);
        if(success) {
        	// On success the password field is emptied before moving on to OrderListActivity.
        	loginUserPasswordEditText.setText("");
        	goForward(OrderListActivity.class);
        } else {
        	AndroidUtil.showInfoDialog(this, getString(R.string.waiter_login), getString(R.string.wrong_password));
        }
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.login_menu, menu);
    	return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
      // Item ids not handled here fall through to the superclass.
      switch (item.getItemId()) {
      case R.id.login_menu_admin_settings:
    	  settingsSelected();
    	  return true;
      case R.id.login_menu_about:
    	  goForward(AboutActivity.class);
    	  return true;
      case R.id.login_menu_log:
    	  goForward(LogActivity.class);
    	  return true;
      default:
          return super.onOptionsItemSelected(item);
      }
    }
    
    private void settingsSelected() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.admin_settings);
    	builder.setMessage(R.string.enter_admin_password);
    	builder.setCancelable(true);
    	// Declared final so the positive-button listener can read the entered text once the dialog
    	// is closed; PasswordTransformationMethod masks the characters.
    	final EditText editText = new EditText(this); 
    	editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	builder.setView(editText);
    	builder.setPositiveButton(R.string.ok,
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			settingsSelected(editText.getText().toString());
    		}
    	});
    	builder.setNegativeButton(R.string.cancel,
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    protected void settingsSelected(String adminPassword) {
    	// On a wrong password the calling thread sleeps one second before the error dialog is
    	// shown; an InterruptedException during the sleep is ignored.
    	if(s().getRestaurant().verifyAdminPassword(adminPassword)) {
    		goForward(AdminSettingsActivity.class);
    	} else {
    		try { Thread.sleep(1000); } catch(InterruptedException ie){}
    		AndroidUtil.showInfoDialog(this, getString(R.string.admin_settings), getString(R.string.wrong_admin_password));
    	}
    }

	/**
	 * Back off
	 */
	@Override
	public void onBackPressed() {
    }

}
