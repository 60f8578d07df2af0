package net.norbedor.waiter2.pda.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.File;

import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.httpd.Waiter2PdaAndroidHttpd;

/**
 * The app's Application: the Context of the controller, storage, SQLite and files. It builds the
 * one controller and starts the web admin and PingProducersService with the app.
 */
public class Waiter2AndroidApplication extends Application {

	private static Waiter2AndroidApplication instance;

	private final long startTime = System.currentTimeMillis();
	private MyAndroidLogger logger;
	private Waiter2Preferences preferences;
	private Waiter2AndroidController controller;
	private Waiter2PdaAndroidHttpd httpd;

	public static Waiter2AndroidApplication getSingleton(Context context) {
		return (Waiter2AndroidApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		logger = MyAndroidLogger.getDefaultLogger();
		logger.info("Starting " + getVersionFormated());
		preferences = new Waiter2Preferences(this);
		try {
			controller = new Waiter2AndroidController(this, logger);
		} catch (Exception e) {
			throw new RuntimeException("Error constructing controller", e);
		}
		httpd = new Waiter2PdaAndroidHttpd(logger, controller, preferences.getHttpdPort());
		try {
			httpd.start();
		} catch (Exception e) {
			logger.error("Error starting httpd on port " + httpd.getPort(), e);
		}
		startService(new Intent(this, PingProducersService.class));
	}

	/** The version name of the installed package, e.g. "v2.1". */
	public static String getVersionFormated() {
		try {
			return "v" + instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "v?";
		}
	}

	public Waiter2Preferences getPreferences() {
		return preferences;
	}

	public Waiter2AndroidController getController() {
		return controller;
	}

	public Waiter2PdaAndroidHttpd getHttpd() {
		return httpd;
	}

	/** Minutes since the app's process started. */
	public long getRunningTimeInMin() {
		return (System.currentTimeMillis() - startTime) / 60000L;
	}

	private static String externalFolder(String name) {
		File f = new File(Environment.getExternalStorageDirectory(), "waiter2/" + name);
		f.mkdirs();
		return f.getAbsolutePath() + "/";
	}

	/** The folder of the catalog's icons, ending with '/'. */
	public String getIconPath() {
		return externalFolder("icons");
	}

	/** The folder of order backups, ending with '/'. */
	public String getBackupPath() {
		return externalFolder("backup");
	}

	private WifiManager getWifiManager() {
		return (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getWifiInfo() {
		WifiManager wifi = getWifiManager();
		return wifi == null ? null : wifi.getConnectionInfo();
	}

	/** Whether wifi is on, so the printers and other terminals can be reached. */
	public boolean getWifiStatus() {
		WifiManager wifi = getWifiManager();
		return wifi != null && wifi.isWifiEnabled();
	}

	/** Signal level from 1 (weak) to 100, the scale of the minimum wifi level; 0 when wifi is off. */
	@SuppressWarnings("deprecation")
	public int getWifiLevel() {
		if (!getWifiStatus()) return 0;
		WifiInfo info = getWifiInfo();
		return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 100) + 1;
	}

	public String getWifiIpAddress() {
		WifiInfo info = getWifiInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
