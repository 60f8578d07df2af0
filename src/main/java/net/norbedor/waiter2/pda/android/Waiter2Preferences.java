/*
 * Keeps this terminal's settings and id counters in the private "waiter2" SharedPreferences file.
 * The constructor creates a random terminal id on the first run and parses any stored installation
 * code against that id. setInstallationCodeIfValid stores only a code that parses, and the printer
 * count and expiration date are read from the parsed code. The next-id counters start at 1; this
 * class only stores them, so callers read a value, use it and write the next one back.
 */
package net.norbedor.waiter2.pda.android;

import android.content.Context;
import android.content.SharedPreferences;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.norbedor.waiter2.common.InstallationCode;
import net.norbedor.waiter2.common.dataobjects.catalog.Product;
import net.norbedor.waiter2.common.dataobjects.catalog.ProductCatalog;

/**
 * Per-terminal settings and id counters. Every write is committed synchronously, because the app
 * calls System.exit right after some of them.
 */
public class Waiter2Preferences {

	private static final String NAME = "waiter2";
	public static final int DEFAULT_HTTPD_PORT = 8088;
	public static final int DEFAULT_SYNC_PORT = 7531;

	private final SharedPreferences p;
	private InstallationCode installationCode;

	public Waiter2Preferences(Context context) {
		p = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (!p.contains("terminalId")) {
			// Masking with Long.MAX_VALUE clears the sign bit, so the remainder is never negative
			// and the id falls in 0 to 999999999999999. It is committed at once so that the next
			// line and later calls read the same id.
			long id = (new SecureRandom().nextLong() & Long.MAX_VALUE) % 1000000000000000L;
			p.edit().putLong("terminalId", id).commit();
		}
		String code = p.getString("installationCode", null);
		// If the stored code no longer parses, installationCode stays null, which means no
		// printers and no expiration date.
		if (code != null) installationCode = InstallationCode.parceCode(getTerminalId(), code);
	}

	/**
	 * Picks the typed putter by the value's runtime type; any value that is not a Long, Integer or
	 * Boolean is cast to String. commit writes synchronously before returning.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor e = p.edit();
		if (value instanceof Long) e.putLong(key, (Long) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, (String) value);
		e.commit();
	}

	public long getTerminalId() {
		// The default of 0 applies only if the key is missing, and the constructor always stores
		// one first.
		return p.getLong("terminalId", 0);
	}

	public String getTerminalName() {
		return p.getString("terminalName", "PDA");
	}

	public void setTerminalName(String terminalName) {
		put("terminalName", terminalName);
	}

	/** The other terminals' addresses, blanks skipped. */
	public List<String> getOtherTerminalAddresses() {
		List<String> result = new ArrayList<>();
		for (String a : p.getString("otherTerminalAddresses", "").split("\n")) {
			if (a.trim().length() > 0) result.add(a.trim());
		}
		return result;
	}

	public void setOtherTerminalAddresses(String[] otherTerminalAddresses) {
		put("otherTerminalAddresses", String.join("\n", otherTerminalAddresses));
	}

	public boolean getSyncSuccessAlert() {
		return p.getBoolean("syncSuccessAlert", false);
	}

	public void setSyncSuccessAlert(boolean syncSuccessAlert) {
		put("syncSuccessAlert", syncSuccessAlert);
	}

	public int getMinWifiLevel() {
		return p.getInt("minWifiLevel", 0);
	}

	public void setMinWifiLevel(int minWifiLevel) {
		put("minWifiLevel", minWifiLevel);
	}

	/**
	 * Keeps the code only when it matches this terminal's id; spaces and dashes are ignored.
	 */
	public boolean setInstallationCodeIfValid(String code) {
		// For example, "1234-5678 90" becomes "1234567890". The stripped form is what gets stored,
		// so the constructor later reparses the same text.
		String digits = code.replaceAll("[\\s-]", "");
		InstallationCode c = InstallationCode.parceCode(getTerminalId(), digits);
		// A code that does not parse leaves both the current code and the stored one unchanged.
		if (c == null) return false;
		installationCode = c;
		put("installationCode", digits);
		return true;
	}

	/** The printers that the installation code pays for; none without a code. */
	public int getNumberOfPrinters() {
		return installationCode == null ? 0 : installationCode.getNumberOfPrinters();
	}

	/** The installation code's expiration date, or null without a code. */
	public MyDate getExpirationDate() {
		return installationCode == null ? null : installationCode.getExpirationDate();
	}

	public long getNextOrderId() {
		// Each counter defaults to 1 until it is first set.
		return p.getLong("nextOrderId", 1);
	}

	public void setNextOrderId(long id) {
		put("nextOrderId", id);
	}

	public long getNextOrderProductId() {
		return p.getLong("nextOrderProductId", 1);
	}

	public void setNextOrderProductId(long id) {
		put("nextOrderProductId", id);
	}

	public long getNextBillId() {
		return p.getLong("nextBillId", 1);
	}

	public void setNextBillId(long id) {
		put("nextBillId", id);
	}

	public long getNextNoteNumber() {
		return p.getLong("nextNoteNumber", 1);
	}

	public void setNextNoteNumber(long number) {
		put("nextNoteNumber", number);
	}

	public long getNextReceiptId() {
		return p.getLong("nextReceiptId", 1);
	}

	public void setNextReceiptId(long id) {
		put("nextReceiptId", id);
	}

	/** The stored hot products that the catalog still holds, in their stored order. */
	public List<Product> getHotProducts(ProductCatalog catalog) {
		List<Product> result = new ArrayList<>();
		// Product ids are stored comma-separated. Splitting an empty string gives one empty entry,
		// which the check below skips. Ids that the catalog no longer holds are dropped silently.
		for (String id : p.getString("hotProducts", "").split(",")) {
			if (id.length() == 0) continue;
			Product product = catalog.getProductById(Integer.parseInt(id));
			if (product != null) result.add(product);
		}
		return result;
	}

	public void setHotProducts(List<Product> hotProducts) {
		StringBuilder b = new StringBuilder();
		for (Product product : hotProducts) {
			// The comma goes only between ids: products 3 and 7 give "3,7", and an empty list
			// gives "".
			if (b.length() > 0) b.append(',');
			b.append(product.getId());
		}
		put("hotProducts", b.toString());
	}

	public String getLastWifiSsid() {
		return p.getString("lastWifiSsid", "");
	}

	public void setLastWifiSsid(String ssid) {
		put("lastWifiSsid", ssid);
	}

	public boolean isHttpdDisabled() {
		return p.getBoolean("httpdDisabled", false);
	}

	public void setHttpdDisabled(boolean disabled) {
		put("httpdDisabled", disabled);
	}

	public boolean isHttpdLocalhostOnly() {
		// Defaults to true, so the web admin is limited to localhost until this is changed.
		return p.getBoolean("httpdLocalhostOnly", true);
	}

	public void setHttpdLocalhostOnly(boolean localhostOnly) {
		put("httpdLocalhostOnly", localhostOnly);
	}

	public int getHttpdPort() {
		return p.getInt("httpdPort", DEFAULT_HTTPD_PORT);
	}

	/** The port of this terminal's sync server. */
	public int getSyncPort() {
		return p.getInt("syncPort", DEFAULT_SYNC_PORT);
	}

	public boolean getCashRegisterIsActive() {
		return p.getBoolean("cashRegisterIsActive", false);
	}

	public void setCashRegisterIsActive(boolean active) {
		put("cashRegisterIsActive", active);
	}

	/** The waiter that a timed restart keeps signed in; -1 when none. */
	public int getPersistentLoggedInWaiterId() {
		// The launcher resets this to -1 right after reading it, so a stored waiter is signed in
		// at most once.
		return p.getInt("persistentLoggedInWaiterId", -1);
	}

	public void setPersistentLoggedInWaiterId(int waiterId) {
		put("persistentLoggedInWaiterId", waiterId);
	}
}
