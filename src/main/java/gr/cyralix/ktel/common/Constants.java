package gr.cyralix.ktel.common;

public class Constants {

	/** Length of the random key each side sends in the RequestCommunicator handshake. */
	public static final int RANDOM_KEY_LENGTH = 16;

	/** Local port that FileUpdater binds so that only one update runs at a time. */
	public static final int FILE_UPDATE_LOCK_PORT = 47811;

	private static final String[] PARCEL_TYPE_NAMES = { "-", "Δέμα", "Φάκελος" };

	private Constants() {
	}

	public static String getParcelTypeNameById(int typeId) {
		return (typeId >= 0 && typeId < PARCEL_TYPE_NAMES.length) ? PARCEL_TYPE_NAMES[typeId] : String.valueOf(typeId);
	}
}
