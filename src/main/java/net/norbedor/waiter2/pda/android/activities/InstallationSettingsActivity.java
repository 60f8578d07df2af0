/*
 * Lets the user copy this terminal's code with its checksum and enter an installation code; a code
 * the preferences accept leads to the login screen, otherwise an error dialog appears. It resumes
 * through the base class's resumeWithoutLicenseCheck in place of its onResume.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.AndroidUtil;

import net.norbedor.waiter2.pda.android.R;

public class InstallationSettingsActivity extends MyActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.installation_settings);
    }

    @Override
    protected void onResume() {
    	super.resumeWithoutLicenseCheck();    	
        EditText terminalCode = (EditText) findViewById(R.id.installationSettingsTerminalCodeEditText);
        terminalCode.setText(c().getTerminalIdFormatedWithChecksum());
        EditText installationCodeEditText = (EditText) findViewById(R.id.installationSettingsInstallationCodeEditText);
        // The installation code field is cleared on every resume.
        installationCodeEditText.setText("");
    }

    public void onInstallationSettingsCopyToClipboardButtonClick(View view) 
    {
        EditText terminalCode = (EditText) findViewById(R.id.installationSettingsTerminalCodeEditText);
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
        // Copies the terminal code exactly as shown in its field.
        clipboard.setText(terminalCode.getText());
	    
        Toast.makeText(this, this.getResources().getString(R.string.copy_to_clipboard_success), Toast.LENGTH_LONG).show();
    }

    public void onInstallationSettingsCancelButtonClick(View view) {
    	goBack();
    }
    
    private void goBack() {
    	goBackwards(null);    	
    }

    public void onInstallationSettingsOkButtonClick(View view) {    
    	EditText installationSettingsInstallationCodeEditText = (EditText) findViewById(R.id.installationSettingsInstallationCodeEditText);
        String installationCode = installationSettingsInstallationCodeEditText.getText().toString();

        // The preferences check the code and keep it only if valid, returning whether it was
        // accepted.
        boolean success = a().getPreferences().setInstallationCodeIfValid(installationCode);
        if (success) {
            goForward(LoginActivity.class);
        } else {
            // Waits one second on the calling thread before the error dialog appears; an
            // interruption just cuts the wait short.
            try { Thread.sleep(1000); } catch (InterruptedException e) { 	/* doesnt matter */ }
            AndroidUtil.showInfoDialog(this, getString(R.string.installation), getString(R.string.installation_key_wrong));        	
        }
    }
    
    @Override
    public void onBackPressed() {
    	goBack();
    }
}
