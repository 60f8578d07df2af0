/*
 * Opens Bluetooth RFCOMM input and output streams to the first bonded device whose name matches
 * one of the given names, ignoring case, and exposes them through the MyIoStreams base class. The
 * constructor checks that the shared static adapter exists and is enabled, cancels discovery and
 * picks the device. It then tries to connect up to six times, 200 ms apart. Socket creation falls
 * back through three paths: a reflective call of the insecure service-record method, a reflective
 * private BluetoothSocket constructor, then the public createRfcommSocketToServiceRecord.
 */
package gr.cyralix.ktel.common.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import gr.cyralix.ktel.common.android.MyAndroidLogger;
import gr.cyralix.ktel.common.io.MyIoStreams;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class MyBtIoStreams extends MyIoStreams {
	/**
	 * This is the standard Serial Port Profile service UUID used for every socket this class
	 * creates.
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The adapter is shared by all instances and fetched only once it is non-null.
	 * BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth.
	 */
	private static BluetoothAdapter bluetoothAdapter = null;

	private BluetoothSocket socket;

	public static void initializeBluetoothAdapter() {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	public MyBtIoStreams(String... btDeviceNames)
			throws BluetoothPrinterException {
		super();

		if (bluetoothAdapter == null) {
			initializeBluetoothAdapter();
		}

		if (bluetoothAdapter == null) {
			throw new BluetoothPrinterException(
					"Bluetooth is not available.",
					"Δεν υπάρχει υποστήριξη Bluetooth.");
		} else if (!bluetoothAdapter.isEnabled()) {
			throw new BluetoothPrinterException("Bluetooth is not enabled.",
					"Το Bluetooth δεν είναι ενεργοποιημένο.");
		}

		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		BluetoothDevice device = null;
		// Try locating the bonded device; the first match wins.
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter
				.getBondedDevices();
		if (bondedDevices != null)
			outer: for (BluetoothDevice d : bondedDevices) {
				// Devices with no name are skipped, since equalsIgnoreCase cannot be called on a
				// null name.
				if (d.getName() == null)
					continue;
				for (String btDeviceName : btDeviceNames)
					if (d.getName().equalsIgnoreCase(btDeviceName)) {
						device = d;
						break outer;
					}
			}

		if (device == null) {
			throw new BluetoothPrinterException(
					"No paired Bluetooth device with name "
							+ Arrays.toString(btDeviceNames) + " found.",
					"Δεν βρέθηκε συσκευή " + Arrays.toString(btDeviceNames)
							+ " συζευγμένη.");
		}

		// connect to the device
		int retries = 0;
		while (true) {
			// The socket is reset at the start of each attempt, so the catch below closes only the
			// socket made in this attempt.
			socket = null;
			Throwable error = null;
			try {
				try {
					socket = createInsecureRfcommSocketToServiceRecord(device,
							SPP_UUID);
				} catch (Throwable t) {
					try {
						socket = createRfcommSocketToServiceRecord(device, -1,
								SPP_UUID, false);
					} catch (Throwable t2) {
						socket = device
								.createRfcommSocketToServiceRecord(SPP_UUID);
					}
				}
				// Streams are set only after connect() succeeds. A half-opened socket is closed
				// and replaced on the next loop.
				socket.connect();
				setInputStream(socket.getInputStream());
				setOutputStream(socket.getOutputStream());
				break;
			} catch (Throwable t) {
				error = t;
				if (socket != null) {
					try {
						socket.close();
					} catch (Throwable closeError) {
						// Ignore.
					}
				}
			}

			// For example, failures with retries at 0 through 4 are logged and retried, and the
			// sixth failure, at retries 5, throws with the last error as its cause.
			if (retries >= 5) {
				throw new BluetoothPrinterException(
						"Error connecting to Bluetooth device.",
						"Πρόβλημα σύνδεσης με τη συσκευή Bluetooth.", error);
			} else {
				MyAndroidLogger.getDefaultLogger().warning(
						"Exception (" + error.getClass().getName() + ":"
								+ error.getMessage()
								+ ") thrown while connecting to bt device. "
								+ "Retrying.");
			}

			retries++;
			try {
				// An interrupt only cuts this pause short; the loop still makes the next attempt.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// Ignore.
			}
		}
	}

	/**
	 * An alternative implementation for
	 * device.createInsecureRfcommSocketToServiceRecord
	 */
	private static BluetoothSocket createInsecureRfcommSocketToServiceRecord(
			BluetoothDevice device, UUID uuid) throws java.io.IOException {
		try {
			// Reflection failures become RuntimeExceptions, while an IOException thrown inside the
			// invoked method is rethrown unchanged.
			Method m = device.getClass().getMethod(
					"createInsecureRfcommSocketToServiceRecord", UUID.class);
			return (BluetoothSocket) m.invoke(device, uuid);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			} else {
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/**
	 * An alternative implementation for device.createRfcommSocketToServiceRecord
	 */
	private static BluetoothSocket createRfcommSocketToServiceRecord(
			BluetoothDevice device, int port, UUID uuid, boolean encrypt)
			throws IOException {

		try {
			// The arguments passed below are the TYPE_RFCOMM value, -1, false, encrypt, the
			// device, the port and the UUID wrapped as a ParcelUuid; a null UUID stays null.
			Constructor<BluetoothSocket> constructor = BluetoothSocket.class
					.getDeclaredConstructor(int.class, int.class,
							boolean.class, boolean.class, BluetoothDevice.class,
							int.class, ParcelUuid.class);

			if (constructor == null) {
				throw new RuntimeException(
						"BluetoothSocket constructor not found");
			} else {
				// setAccessible is needed because neither the constructor nor the TYPE_RFCOMM
				// field is public.
				constructor.setAccessible(true);
			}

			Field typeRfcommField = BluetoothSocket.class
					.getDeclaredField("TYPE_RFCOMM");
			typeRfcommField.setAccessible(true);
			Integer typeRfcomm = (Integer) typeRfcommField.get(null);
			return constructor.newInstance(typeRfcomm, -1, Boolean.FALSE,
					encrypt, device, port, uuid != null ? new ParcelUuid(uuid)
							: null);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			} else {
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/** Quietly close all open resources */
	@Override
	public void closeQuietly() {
		// The base streams are closed first, then the socket. Errors from closing the socket are
		// swallowed, so this method does not throw.
		super.closeQuietly();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Throwable t) {
			// Ignore.
		}
	}
}
