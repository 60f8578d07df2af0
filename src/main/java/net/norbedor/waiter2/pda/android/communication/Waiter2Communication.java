/*
 * Keeps orders in step between terminals over the myserialization request and response classes.
 * setupCommunicators starts a server that answers two requests: this terminal's id, and the orders
 * of a given creating terminal edited after a given time, read from the local database. sync asks
 * each configured peer for its id, finds the newest local edit time among that peer's orders, and
 * requests only newer ones. It then stores each received order that is missing here or newer than
 * the local copy.
 */
package net.norbedor.waiter2.pda.android.communication;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.crypt.KeyPair;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.communicator.request.RequestType;
import net.norbedor.myserialization.communicator.request.jse.RequestCommunicatorJse;
import net.norbedor.myserialization.communicator.response.KeyPairHandler;
import net.norbedor.myserialization.communicator.response.ResponseCommunicator;
import net.norbedor.myserialization.communicator.response.ResponseCommunicatorListener;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderBaseKey;
import net.norbedor.waiter2.common.dataobjects.OrderList;
import net.norbedor.waiter2.pda.android.R;
import net.norbedor.waiter2.pda.android.controller.DataBaseHelper;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;

/**
 * Sync between terminals: each terminal serves the orders it created, and pulls from every other
 * terminal the orders edited after the latest edit it already holds from that terminal.
 */
public class Waiter2Communication {

	/**
	 * The numbers identify the request types on both sides, so they must match on every terminal.
	 */
	public static final RequestType terminalIdReq = new RequestType(20001);
	/** Parameter "T:t": the orders created by terminal T and edited after time t (ms). */
	public static final RequestType ordersEditedAfterReq = new RequestType(20002);

	/**
	 * The server and every client use only these two keys; the client passes them in the opposite
	 * order from the server's KeyPair.
	 */
	private static final byte[] KEY_A = "waiter2-sync-key-request".getBytes();
	private static final byte[] KEY_B = "waiter2-sync-key-response".getBytes();

	private final Waiter2AndroidController controller;
	private final MyAndroidLogger logger;
	private final DataBaseHelper dataBaseHelper;
	/**
	 * Stays null if setupCommunicators fails or has not yet run.
	 */
	private ResponseCommunicator server;

	public Waiter2Communication(Waiter2AndroidController controller, MyAndroidLogger logger, DataBaseHelper dataBaseHelper) {
		this.controller = controller;
		this.logger = logger;
		this.dataBaseHelper = dataBaseHelper;
	}

	/** Starts this terminal's server; a failure is logged and the app goes on without it. */
	public void setupCommunicators() {
		int port = controller.getApplication().getPreferences().getSyncPort();
		try {
			server = new ResponseCommunicator(logger, port, new KeyPairHandler() {
				// Keys offered by clients are discarded, and every communicator id gets the same
				// fixed pair.
				public void addKey(int communicatorId, KeyPair keyPair) {
				}

				public KeyPair getKey(int communicatorId) {
					return new KeyPair(KEY_A, KEY_B);
				}
			});
		} catch (IOException e) {
			logger.error("Error starting sync server on port " + port, e);
			return;
		}
		server.registerResponseCommunicatorListener(terminalIdReq, new ResponseCommunicatorListener() {
			public Object responseToRequest(String host, int id, RequestType type, MySerializator in) {
				// Boxed as a Long, which is the type the client casts the answer to.
				return Long.valueOf(controller.getTerminalId());
			}
		});
		server.registerResponseCommunicatorListener(ordersEditedAfterReq, new ResponseCommunicatorListener() {
			public Object responseToRequest(String host, int id, RequestType type, MySerializator in) {
				try {
					// Splits the parameter at ':' into a terminal id and milliseconds; for
					// example, "3:1765000000000" gives terminal 3 and that instant. A malformed
					// parameter or a database error is logged and answered with null.
					String[] parameter = ((String) in.restoreKnownObject(String.class)).split(":");
					long terminalId = Long.parseLong(parameter[0]);
					Date after = new Date(Long.parseLong(parameter[1]));
					List<Order> orders = new ArrayList<Order>();
					for (OrderBaseKey key : dataBaseHelper.getOrdersAfterGivenLastEditTime(terminalId, after)) {
						Order o = dataBaseHelper.getOrder(key);
						// A key whose order can no longer be read is skipped.
						if (o != null) orders.add(o);
					}
					return new OrderList(orders);
				} catch (Exception e) {
					logger.error("Error answering sync request from " + host, e);
					return null;
				}
			}
		});
		server.setDaemon(true);
		server.start();
	}

	/**
	 * Pulls from every other terminal address ("host" or "host:port"). Every peer is tried; the
	 * first failure is thrown after the others have synced.
	 */
	public void sync() {
		int minWifiLevel = controller.getMinWifiLevel();
		// On a weak signal no peer is contacted at all, and the caller receives the exception.
		if (controller.getApplication().getWifiLevel() < minWifiLevel) {
			throw new IllegalStateException("Wifi level is below " + minWifiLevel + ": not syncing");
		}
		RuntimeException failure = null;
		int received = 0;
		for (String address : controller.getOtherTerminalAddresses()) {
			try {
				received += syncWith(address);
			} catch (Exception e) {
				logger.error("Error syncing with " + address, e);
				// Only the first failure becomes the thrown cause; the later ones are only logged.
				if (failure == null) failure = new RuntimeException("Error syncing with " + address, e);
			}
		}
		// After any failure, no "done" message is logged and no toast is shown, even though the
		// peers that answered have already stored their orders.
		if (failure != null) throw failure;
		logger.info("Sync done: " + received + " orders received");
		if (controller.getSyncSuccessAlert()) {
			final int count = received;
			// The toast is posted to the main looper, because sync can run on another thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(controller.getApplication(), controller.getResources().getString(R.string.sync) + ": " + count, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private int syncWith(String address) throws Exception {
		String host = address;
		int port = controller.getApplication().getPreferences().getSyncPort();
		int colon = address.lastIndexOf(':');
		if (colon > 0) {
			host = address.substring(0, colon);
			port = Integer.parseInt(address.substring(colon + 1));
		}
		// This terminal's id is passed as the communicator id.
		RequestCommunicatorJse client = new RequestCommunicatorJse(host, port, (int) controller.getTerminalId(), KEY_B, KEY_A, 5000, 30000);
		long peerTerminalId = (Long) client.request(terminalIdReq, "", Long.class);
		// The newest edit time already held from that peer; only orders edited after it are
		// requested.
		Date latest = dataBaseHelper.getLatestLastEditTime(peerTerminalId);
		OrderList orders = (OrderList) client.request(ordersEditedAfterReq, peerTerminalId + ":" + latest.getTime(), OrderList.class);
		int stored = 0;
		for (int i = 0; i < orders.size(); i++) {
			Order o = orders.getOrderAt(i);
			Order current = dataBaseHelper.getOrder(o);
			// An order is written only when it is missing or strictly newer here. An equal edit
			// time is not rewritten, so the returned count covers only orders actually stored.
			if (current == null || current.getLastEditTime().before(o.getLastEditTime())) {
				dataBaseHelper.insert(o);
				stored++;
			}
		}
		return stored;
	}
}
