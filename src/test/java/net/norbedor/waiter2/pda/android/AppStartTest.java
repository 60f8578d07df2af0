/*
 * Robolectric tests start the app's screens in a simulated Android environment and drive them
 * through their buttons, menus and dialogs, as a user would. They cover first-run launch, the
 * timed-restart sign-in, the installation code, the login keypad, the admin password, the
 * application update against a local HTTP server, the reports screen, the web admin switch and the
 * log, about and settings screens. The tests observe screens through the intents they start and
 * the latest alert dialog, then check the controller and preferences behind them. The helpers
 * click, find, nextStarted and latestDialogMessage are static and package-visible for reuse by
 * other tests.
 */
package net.norbedor.waiter2.pda.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.norbedor.waiter2.common.Waiter2Util;
import net.norbedor.waiter2.pda.android.activities.AboutActivity;
import net.norbedor.waiter2.pda.android.activities.AdminSettingsActivity;
import net.norbedor.waiter2.pda.android.activities.AdminSettingsHttpdActivity;
import net.norbedor.waiter2.pda.android.activities.AdminSettingsPasswordActivity;
import net.norbedor.waiter2.pda.android.activities.InstallationSettingsActivity;
import net.norbedor.waiter2.pda.android.activities.LogActivity;
import net.norbedor.waiter2.pda.android.activities.LoginActivity;
import net.norbedor.waiter2.pda.android.activities.OrderListActivity;
import net.norbedor.waiter2.pda.android.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Clicks the button of the activity's layout that shows the text, as a finger would. */
	static void click(Activity activity, String text) {
		// The search starts at the decor view, so a button is found however deep it sits in the
		// layout.
		Button b = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, b);
		// performClick returns true only when a click listener is attached, so a button that does
		// nothing fails here.
		assertTrue(b.performClick());
	}

	/**
	 * Depth-first in child order; the first Button whose text equals the given text exactly wins,
	 * and the result is null when none matches.
	 */
	static Button find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static String nextStarted(Activity activity) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
		// only starts made since the previous call.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be one left from an earlier step; the update test calls
		// ShadowAlertDialog.reset to avoid reading a stale message.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void firstRunBuildsTheDemoRestaurantAndGoesToLogin() {
		Waiter2PdaAndroid launcher = Robolectric.buildActivity(Waiter2PdaAndroid.class).setup().get();
		Waiter2AndroidApplication app = (Waiter2AndroidApplication) launcher.getApplication();
		// 100 tables and 4 catalog products are the demo restaurant that a first run builds.
		assertEquals(100, app.getController().getState().getRestaurant().getTables().size());
		assertEquals(4, app.getController().getState().getCatalog().getProducts().size());
		// Running the main looper's queued work comes before checking the started activity and the
		// finishing state.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), nextStarted(launcher));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aTimedRestartGoesStraightToTheOrderListSignedIn() {
		Waiter2AndroidApplication app = (Waiter2AndroidApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// Setting the stored waiter id before the launcher is built simulates a restart that
		// happened while waiter 9 was signed in.
		app.getPreferences().setPersistentLoggedInWaiterId(9);
		Waiter2PdaAndroid launcher = Robolectric.buildActivity(Waiter2PdaAndroid.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(OrderListActivity.class.getName(), nextStarted(launcher));
		assertEquals(9, app.getController().getState().getWaiterLoggedIn().getId());
		// The stored id is reset to -1 once used, so a later launch does not sign in again by
		// itself.
		assertEquals(-1, app.getPreferences().getPersistentLoggedInWaiterId());
	}

	@Test
	public void installationSettingsShowAndCopyTheTerminalCodeAndRefuseAWrongCode() {
		InstallationSettingsActivity a = Robolectric.buildActivity(InstallationSettingsActivity.class).setup().get();
		String code = ((EditText) a.findViewById(R.id.installationSettingsTerminalCodeEditText)).getText().toString();
		// The field shows the terminal id as formatted by formatToPacks, and Αντιγραφή must copy
		// exactly that text to the clipboard.
		assertEquals(Waiter2Util.formatToPacks(a.a().getPreferences().getTerminalId()), code);
		click(a, "Αντιγραφή");
		assertEquals(code, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		((EditText) a.findViewById(R.id.installationSettingsInstallationCodeEditText)).setText("123456789012");
		// A 12-digit code that does not match is refused. No screen starts, no printer is set up
		// and no expiration date is saved.
		click(a, "OK");
		assertEquals("Λάθος κωδικός εγκατάστασης", latestDialogMessage());
		assertNull(nextStarted(a));
		assertEquals(0, a.a().getPreferences().getNumberOfPrinters());
		assertNull(a.a().getPreferences().getExpirationDate());
	}

	@Test
	public void aDemoWaiterSignsInWithTheKeypadAndAWrongPasswordIsRefused() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((TextView) a.findViewById(R.id.loginNotificationTextView)).getText().toString());
		// The keypad takes the waiter id first, 8 then OK, and then the password; the password 1
		// is wrong for this waiter.
		click(a, "8");
		click(a, "OK");
		click(a, "1");
		click(a, "OK");
		assertEquals("Λάθος όνομα ή κωδικός", latestDialogMessage());
		assertNull(nextStarted(a));
		// After Ακύρωση the password OK is pressed with nothing typed, and the empty password
		// signs waiter 8 in.
		click(a, "Ακύρωση");
		click(a, "OK");
		assertEquals(OrderListActivity.class.getName(), nextStarted(a));
		assertEquals(8, a.s().getWaiterLoggedIn().getId());
	}

	@Test
	public void adminSettingsNeedTheAdminPasswordWhichCanBeChanged() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The admin menu item asks for the password in a dialog whose view is a single EditText.
		assertTrue(shadowOf(login).clickMenuItem(R.id.login_menu_admin_settings));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("4321");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's answer is handled through the main looper, so it is run before the result
		// is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("Λάθος κωδικός διαχειριστή", latestDialogMessage());
		assertNull(nextStarted(login));
		assertTrue(shadowOf(login).clickMenuItem(R.id.login_menu_admin_settings));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("1234");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// 4321 was refused and 1234 is accepted, which makes 1234 the admin password of the demo
		// data.
		assertEquals(AdminSettingsActivity.class.getName(), nextStarted(login));

		AdminSettingsPasswordActivity p = Robolectric.buildActivity(AdminSettingsPasswordActivity.class).setup().get();
		((EditText) p.findViewById(R.id.adminSettingsPasswordFirstEditText)).setText("5555");
		((EditText) p.findViewById(R.id.adminSettingsPasswordSecondEditText)).setText("5556");
		// Two entries that differ are refused before anything is stored.
		click(p, "Αλλαγή κωδικού");
		assertEquals("Οι δύο κωδικοί δεν ταιριάζουν", latestDialogMessage());
		((EditText) p.findViewById(R.id.adminSettingsPasswordFirstEditText)).setText("5555");
		((EditText) p.findViewById(R.id.adminSettingsPasswordSecondEditText)).setText("5555");
		click(p, "Αλλαγή κωδικού");
		assertEquals("Ο κωδικός άλλαξε", latestDialogMessage());
		// After the change only the new password is accepted; the old 1234 is refused.
		assertTrue(p.s().getRestaurant().verifyAdminPassword("5555"));
		assertFalse(p.s().getRestaurant().verifyAdminPassword("1234"));
	}

	/** The update host is this machine (.ci/run maps its name in /etc/hosts); a local server answers. */
	@Test
	public void theApplicationUpdateSaysWhenThereIsNoUpdateOrItFails() throws Exception {
		// One-element arrays let the server thread's lambda see values that the test thread
		// changes between rounds.
		final String[] contentType = { "text/plain" };
		final java.util.concurrent.CountDownLatch[] hold = { null };
		// Port 80 on the loopback interface with a backlog of 5; the update URL reaches it through
		// the hosts mapping named above.
		java.net.ServerSocket server = new java.net.ServerSocket(80, 5, java.net.InetAddress.getByName("127.0.0.1"));
		Thread http = new Thread(() -> {
			while (!server.isClosed()) {
				try (java.net.Socket s = server.accept()) {
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
					// Reading header lines up to the blank one ends the HTTP request; the request
					// is not examined further.
					while (!in.readLine().isEmpty()) {
					}
					// Content-Length 10 is the byte count of "not an apk", the body written below.
					s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType[0] + "\r\nContent-Length: 10\r\n\r\n").getBytes());
					// When a latch is set, the headers go out but the body waits for the test, up
					// to 10 seconds. This leaves the test time to find the download file and
					// register its package info before the download ends.
					if (hold[0] != null) hold[0].await(10, java.util.concurrent.TimeUnit.SECONDS);
					s.getOutputStream().write("not an apk".getBytes());
				} catch (Exception e) {
				}
			}
		});
		http.setDaemon(true);
		http.start();
		try {
			AdminSettingsActivity a = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
			// Two rounds: a text/plain answer means no newer version. An APK content type whose
			// package info cannot be matched to the installed app ends in the update error.
			for (String[] answer : new String[][] { { "text/plain", "Δεν υπάρχει νεότερη έκδοση" },
					{ "application/vnd.android.package-archive", "Σφάλμα κατά την ενημέρωση" } }) {
				contentType[0] = answer[0];
				ShadowAlertDialog.reset();
				click(a, "Ενημέρωση εφαρμογής");
				// Polls for up to 100 × 50 ms = 5 s, idling the main looper each time so that the
				// background download's result can reach the dialog.
				for (int i = 0; i < 100 && !answer[1].equals(latestDialogMessage()); i++) {
					Thread.sleep(50);
					ShadowLooper.idleMainLooper();
				}
				assertEquals(answer[1], latestDialogMessage());
			}

			// a package signed like this app goes to the installer as a content:// URI that it may read
			android.content.pm.PackageInfo installed = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
			// The installed app gets a signature so that a matching archive can be built from it
			// below.
			installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("0102") };
			hold[0] = new java.util.concurrent.CountDownLatch(1);
			// Files already in the cache are noted so that only the file this download creates is
			// counted.
			java.util.List<java.io.File> before = java.util.Arrays.asList(a.getCacheDir().listFiles());
			click(a, "Ενημέρωση εφαρμογής");
			java.io.File[] apk = {};
			for (int i = 0; i < 100 && apk.length == 0; i++) {
				Thread.sleep(50);
				apk = a.getCacheDir().listFiles((dir, name) -> name.startsWith("Waiter2PdaAndroid") && !before.contains(new java.io.File(dir, name)));
			}
			assertEquals(1, apk.length);
			android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
			archive.packageName = a.getPackageName();
			archive.signatures = installed.signatures;
			// Package info for the downloaded file with the same package name and signatures as
			// the installed app; the update then goes on to the installer.
			shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk[0].getAbsolutePath(), archive);
			// Releases the server thread to send the body and finish the download.
			hold[0].countDown();
			Intent install = null;
			// Waits up to 5 s for the installer intent, which starts after the download completes.
			for (int i = 0; i < 100 && (install = shadowOf(a).getNextStartedActivity()) == null; i++) Thread.sleep(50);
			assertEquals("content", install.getData().getScheme());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// Reading through the content resolver must give back exactly the bytes the server
			// sent.
			assertEquals("not an apk", new String(a.getContentResolver().openInputStream(install.getData()).readAllBytes()));
		} finally {
			// Closing the socket makes accept fail, so the server thread's loop ends and port 80
			// is free again.
			server.close();
		}
	}

	@Test
	public void adminReportsAndStatisticsOpenForAllWaitersOrOne() {
		// Signing in through the controller avoids the login screen; the demo waiter 8 has an
		// empty password.
		assertTrue(((Waiter2AndroidApplication) org.robolectric.RuntimeEnvironment.getApplication()).getController().signIn("8", ""));
		net.norbedor.waiter2.pda.android.activities.AdminSettingsReportsActivity a = Robolectric
				.buildActivity(net.norbedor.waiter2.pda.android.activities.AdminSettingsReportsActivity.class).setup().get();
		android.widget.Spinner waiters = (android.widget.Spinner) a.findViewById(R.id.adminSettingsReportsWaiterSpinner);
		// Three entries: the all-waiters option at position 0 and one entry for each waiter the
		// spinner lists.
		assertEquals(3, waiters.getCount());
		assertEquals("Όλοι οι σερβιτόροι", waiters.getItemAtPosition(0));
		click(a, "Αναφορές");
		assertEquals(net.norbedor.waiter2.pda.android.activities.ReportsActivity.class.getName(), nextStarted(a));
		// Position 2 picks a single waiter instead of all, and statistics must still open.
		waiters.setSelection(2);
		click(a, "Στατιστικά");
		assertEquals(net.norbedor.waiter2.pda.android.activities.StatisticsActivity.class.getName(), nextStarted(a));
		net.norbedor.waiter2.pda.android.activities.StatisticsActivity statistics = Robolectric
				.buildActivity(net.norbedor.waiter2.pda.android.activities.StatisticsActivity.class).setup().get();
		assertTrue(((TextView) statistics.findViewById(R.id.statisticsSumTextView)).getText().length() > 0);
	}

	@Test
	public void webAdminIsSwitchedOnForOtherDevicesAndShowsItsUrl() {
		AdminSettingsHttpdActivity a = Robolectric.buildActivity(AdminSettingsHttpdActivity.class).setup().get();
		TextView url = (TextView) a.findViewById(R.id.adminSettingsHttpdUrlTextView);
		// Before the switch the web admin answers only on this device, and the text shows
		// localhost with port 8088.
		assertEquals("http://localhost:8088", url.getText().toString());
		click(a, "Ενεργοποίηση web");
		assertFalse(a.a().getHttpd().isLocalhostOnly());
		// After switching on, the text shows the Wi-Fi address returned by the application, with
		// the same port.
		assertEquals("http://" + a.a().getWifiIpAddress() + ":8088", url.getText().toString());
		click(a, "Απενεργοποίηση web");
		assertTrue(a.a().getHttpd().isLocalhostOnly());
	}

	@Test
	public void logAboutAndSettingsScreensShowTheirContent() {
		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		log.l().info("a line for the log screen");
		// Idling the main looper lets the log screen show a line logged after it opened.
		ShadowLooper.idleMainLooper();
		assertTrue(((TextView) log.findViewById(R.id.logTextView)).getText().toString().contains("a line for the log screen"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("v2.0", ((TextView) about.findViewById(R.id.aboutVersionTextView)).getText().toString());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both keys must be present in the preference screen that SettingsActivity loads.
		assertNotNull(settings.findPreference("customPref"));
		assertNotNull(settings.findPreference("checkboxPref"));
	}
}
