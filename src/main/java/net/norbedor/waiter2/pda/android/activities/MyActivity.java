package net.norbedor.waiter2.pda.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import gr.cyralix.ktel.common.android.AndroidUtil;
import gr.cyralix.ktel.common.android.MyAndroidLogger;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.util.List;

import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidControllerState;
import net.norbedor.waiter2.pda.android.printer.BitmapPrinterFactory;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

/**
 * Base of every screen: the application, controller, state and logger, the forward and backward
 * transitions, the licence check on resume and report printing.
 */
public class MyActivity extends Activity {

	/** An expired installation code leads to the installation settings. */
	@Override
	protected void onResume() {
		super.onResume();
		MyDate expirationDate = a().getPreferences().getExpirationDate();
		if (expirationDate != null && expirationDate.differenceInDays(new MyDate()) < 0) {
			l().warning("Installation code expired on " + expirationDate);
			goForward(InstallationSettingsActivity.class);
		}
	}

	/** For the screen that sets the installation code: resumes without the licence check. */
	protected void resumeWithoutLicenseCheck() {
		super.onResume();
	}

	public Waiter2AndroidApplication a() {
		return Waiter2AndroidApplication.getSingleton(this);
	}

	public Waiter2AndroidController c() {
		return a().getController();
	}

	public Waiter2AndroidControllerState s() {
		return c().getState();
	}

	public MyAndroidLogger l() {
		return MyAndroidLogger.getDefaultLogger();
	}

	public void goForward(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	/** With null, closes this screen; else returns to that screen, closing those above it. */
	public void goBackwards(Class<?> activityClass) {
		if (activityClass != null) {
			startActivity(new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	public void printReport(ReportTicketToPrint.Report report) {
		printReport(1, report);
	}

	/**
	 * Asks which of the printers that the licence allows prints, then prints the copies off the UI
	 * thread; a failure shows the printing problem dialog.
	 */
	public void printReport(final int copies, final ReportTicketToPrint.Report report) {
		final List<Producer> producers = c().getProducersAllowedByLicense();
		String[] names = new String[producers.size()];
		for (int i = 0; i < names.length; i++) names[i] = producers.get(i).getName();
		AndroidUtil.showListDialog(this, getString(R.string.select_printer), names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Producer producer = producers.get(which);
				new Thread("printReport") {
					public void run() {
						boolean printed = true;
						try {
							int width = BitmapPrinterFactory.getBitmapPrinterWidthByTypeName(producer.getPrinterType());
							for (int i = 0; i < copies && printed; i++) {
								printed = new ReportTicketToPrint(c().getTerminalName(), width, report, s().getRestaurant(), getResources()).print(producer);
							}
						} catch (Throwable e) {
							l().error("Error printing report", e);
							printed = false;
						}
						if (!printed) {
							runOnUiThread(new Runnable() {
								public void run() {
									AndroidUtil.showInfoDialog(MyActivity.this, getString(R.string.printing_problem), getString(R.string.printing_problem_long));
								}
							});
						}
					}
				}.start();
			}
		});
	}
}
