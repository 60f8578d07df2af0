/*
 * Admin settings screen: it shows the app version, sends buttons to the password, HTTP server,
 * reports and installation screens, runs a printer test picked through two list dialogs, and
 * updates the app itself. The update button shows a progress dialog and runs update() on a worker
 * thread. The result code goes to a Handler built on the UI thread, which shows a dialog for
 * NO_UPDATE or UPDATE_FAILED. update() downloads the package into the cache directory and checks
 * it with isSignedUpdateOfThisApp. Only then does it hand the file to the system installer.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;

import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.UpdateApkProvider;
import net.norbedor.waiter2.pda.android.Waiter2AndroidApplication;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

public class AdminSettingsActivity extends MyActivity {
	
	/**
	 * Result codes returned by update() and sent as Message.what; UPDATE_SUCCESS gets no dialog,
	 * since the installer screen opens instead.
	 */
	private static final int NO_UPDATE = 0;
	private static final int UPDATE_SUCCESS = 1;
	private static final int UPDATE_FAILED = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView adminSettingsVersionTextView = (TextView) findViewById(R.id.adminSettingsVersionTextView);
		// Set on every resume rather than once in onCreate, so the text is filled again whenever
		// the screen comes back into view.
		adminSettingsVersionTextView.setText(Waiter2AndroidApplication.getVersionFormated());
	}
	
	public void onAdminSettingsChangeAdminPasswordButtonClick(final View view) {
		goForward(AdminSettingsPasswordActivity.class);
	}
	
	public void onAdminSettingsActivateHttpdButtonClick(final View view) {
		goForward(AdminSettingsHttpdActivity.class);
	}
	
	public void onAdminSettingsReportsButtonClick(final View view) {
		goForward(AdminSettingsReportsActivity.class);
	}
	
	public void onAdminSettingsUpdateButtonClick(final View view) {
	    final Context activity = this;
        // Built here on the UI thread so handleMessage runs there; the worker thread below cannot
        // show dialogs itself.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == NO_UPDATE) {
                    AndroidUtil.showInfoDialog(activity, activity.getString(R.string.application_update), activity.getString(R.string.no_application_update_available));
                }
                if (msg.what == UPDATE_FAILED) {
                    AndroidUtil.showInfoDialog(activity, activity.getString(R.string.application_update), activity.getString(R.string.error_application_update));
                }                
            }
        };

        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.application_update), getString(R.string.please_wait), true);
        // Keeps the device awake while the download runs.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Thread thread = new Thread() {
            @Override
            public void run() {
                int returnValue = update();
                // Guarded because the activity may already be gone when the download ends; a
                // failure is only logged so the result code is still sent.
                try {
                    progressDialog.dismiss();
                }
                catch(Throwable th) {
                    l().warning("Error calling progressDialog.dismiss()", th);
                }
                handler.sendEmptyMessage(returnValue);
            }
        };
        thread.start();
        
	}
	
	/**
	 * Blocking network and file work, meant for the worker thread; any exception becomes
	 * UPDATE_FAILED.
	 */
	protected int update() {
	    int myVersion = 57;
        // Build strings are URL-encoded because they may hold spaces, e.g. a model "Tab 7" is sent
        // as "Tab+7".
        String manufacturer = URLEncoder.encode(Build.MANUFACTURER); 
        String model = URLEncoder.encode(Build.MODEL);
        int sdk = Build.VERSION.SDK_INT;
	    String urlStr = "http://updates.example/update/YOUR_UPDATE_KEY/" + myVersion + "/Waiter2PdaAndroid.apk";
	    urlStr += "?id=" + c().getTerminalId() + "&v=" + myVersion;
        urlStr += "&manufacturer=" + manufacturer + "&model=" + model + "&sdk=" + sdk;
        
	    InputStream is = null;
	    FileOutputStream out = null;
	    File downloadedApk = null;
	    try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            // A missing content type counts as a failure, not as "no update".
            if(connection == null || connection.getContentType() == null) {
                return UPDATE_FAILED;
            }
            // The server signals an update only by serving the APK MIME type; any other type, such
            // as a text page, means there is no update.
            boolean findApkResult = (connection.getContentType().equalsIgnoreCase("application/vnd.android.package-archive"));
            if(!findApkResult) {
                return NO_UPDATE;
            }
            downloadedApk = File.createTempFile("Waiter2PdaAndroid", ".apk", getCacheDir());
            out = new FileOutputStream(downloadedApk);
            is = connection.getInputStream();
            byte[] buffer = new byte[65536];
            while (true) {
              // Copies in 64 KB chunks until read() returns -1.
              int count = is.read(buffer);
              if (count < 0) {
                break;
              }
              if (count != 0) {
                out.write(buffer, 0, count);
              }
              else {
                // When a bulk read returns 0 bytes, a single-byte read blocks until data or end of
                // stream, so the loop does not spin.
                int c = is.read();
                if (c < 0) {
                  break;
                }
                out.write(c);
              }
            }
            
            out.flush();
            // Closed and set to null before checking, so the file is complete on disk and the
            // finally block does not close it again.
            out.close();
            out = null;
            // Refuses to install anything that is not a signed build of this same package.
            if(!isSignedUpdateOfThisApp(downloadedApk)) {
                l().error("Downloaded package does not match the installed application", null);
                return UPDATE_FAILED;
            }
            // A content URI from UpdateApkProvider plus the read grant lets the installer read a
            // file in this app's private cache; NEW_TASK is added to the intent.
            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(UpdateApkProvider.getUri(this, downloadedApk), "application/vnd.android.package-archive");
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(promptInstall);
            return UPDATE_SUCCESS;
	    }
        catch(Throwable th) {
            l().error("Error updating application", th);
            return UPDATE_FAILED;
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch(Throwable th) {
                }
            }
            if(out != null) {
                try {
                    out.close();
                }
                catch(Throwable th) {
                }
            }
            // Only marked for deletion at VM exit, not deleted now, since the installer started
            // above may still be reading it.
            if(downloadedApk != null) {
                try {
                    downloadedApk.deleteOnExit();
                }
                catch(Throwable th) {
                }
            }
	    }
	}
	
	/**
	 * True only if the archive parses, has this app's package name, carries at least one
	 * signature, and its signature array equals the installed one element by element in order.
	 */
	private boolean isSignedUpdateOfThisApp(File apk) throws PackageManager.NameNotFoundException {
	    PackageManager pm = getPackageManager();
	    PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
	    if(archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
	        return false;
	    }
	    PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	    return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
	            && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
	}
	
	/**
	 * First of two dialogs: the picked row maps to a copy count, e.g. the third row gives 5; this
	 * int array must keep the order and length of the label list.
	 */
	public void onAdminSettingsTestPrinterButtonClick(final View view) {
	    AndroidUtil.showListDialog(this, getString(R.string.printer_test), 
	     new String[] { getString(R.string.one_printer_test), getString(R.string.two_printer_test), getString(R.string.five_printer_test), getString(R.string.ten_printer_test), getString(R.string.twenty_printer_test) },
	     new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                testPrinter(new int[] { 1, 2, 5, 10, 20 }[which]);
            }
        });
	}
	
	/**
	 * Second dialog picks the report length, e.g. the fourth row gives 50 lines, so the call
	 * becomes testPrinter(numberOfTests, 50).
	 */
	protected void testPrinter(final int numberOfTests) {
        AndroidUtil.showListDialog(this, getString(R.string.printer_test), 
                new String[] { getString(R.string.five_lines), getString(R.string.ten_lines), getString(R.string.twenty_lines), getString(R.string.fifty_lines), getString(R.string.one_hundred_lines), getString(R.string.two_hundred_lines) },
                new DialogInterface.OnClickListener() {
           public void onClick(final DialogInterface dialog, final int which) {
               testPrinter(numberOfTests, new int[] { 5, 10, 20, 50, 100, 200 }[which]);
           }
       });
	}
	
	protected void testPrinter(final int numberOfTests, int length) {
	        // Builds a test ticket of the chosen length and passes it with the copy count to
	        // printReport.
	        printReport(numberOfTests, new ReportTicketToPrint.TestReport(length));
	}
	
	public void onAdminSettingsInstallationButtonClick(final View view) {
		goForward(InstallationSettingsActivity.class);
	}
	
	public void onAdminSettingsBackButtonClick(final View view) {
		goBackwards(null); // will call the previous / no processing
	}
}
