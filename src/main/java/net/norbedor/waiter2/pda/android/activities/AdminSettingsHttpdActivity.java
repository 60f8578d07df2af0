/*
 * Shows the URL of the app's built-in HTTP server and switches it between local-only and network
 * access. updateFields reads the current mode from a().getHttpd() and sets the URL text, its
 * color, a tap handler that opens the URL, and the label of the toggle button. The button handler
 * flips the mode and calls updateFields again so the screen matches the new state.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.AndroidUtil;

import net.norbedor.waiter2.pda.android.R;

public class AdminSettingsHttpdActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_settings_httpd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateFields();
	}
	
	private void updateFields() {
		TextView adminSettingsHttpdUrlTextView = (TextView) findViewById(R.id.adminSettingsHttpdUrlTextView);
		Button adminSettingsHttpdActivateButton = (Button) findViewById(R.id.adminSettingsHttpdActivateButton);
		boolean localhostOnly = a().getHttpd().isLocalhostOnly();
		String ip;
		int txtStyle;
		int labelId;
		// Local-only mode shows localhost in the disabled color and offers to activate; otherwise
		// the Wi-Fi address is shown in the enabled color and the button offers to deactivate.
		if(localhostOnly) {
			ip = "localhost";
			txtStyle = R.color.text_view_disabled;
			labelId = R.string.activate_httpd_short;
		}
		else {
			ip = a().getWifiIpAddress();
			txtStyle = R.color.text_view_enabled;
			labelId = R.string.deactivate_httpd_short;
		}
		int port = a().getHttpd().getPort();
		final String url = "http://" + ip + ":" + port;
		Spanned txt = Html.fromHtml("<u>" + url + "</u>");
		adminSettingsHttpdUrlTextView.setText(txt);
		adminSettingsHttpdUrlTextView.setTextColor(getResources().getColor(txtStyle));
		// Replaced on each refresh, so a tap opens the URL built for the current mode.
		adminSettingsHttpdUrlTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		adminSettingsHttpdActivateButton.setText(labelId);
	}
	
	public void onAdminSettingsHttpdActivateButtonClick(final View view) {
		boolean localhostOnly = a().getHttpd().isLocalhostOnly();
		// The message is chosen from the state before the flip below.
		if(localhostOnly) {
			AndroidUtil.showInfoDialog(this, getString(R.string.activate_httpd_short), getString(R.string.httpd_activated));
		}
		else {
			AndroidUtil.showInfoDialog(this, getString(R.string.deactivate_httpd_short), getString(R.string.httpd_deactivated));
		}
		a().getHttpd().setLocalhostOnly(!localhostOnly);
		updateFields();
	}
	
	public void onAdminSettingsHttpdBackButtonClick(final View view) {
		goBackwards(null); // will call the previous / no processing
	}
}
