/*
 * Maps one issued ticket between its inherited fields, a database row and parameterised SQL for
 * several tables. The row constructor rebuilds a ticket that getInsertQuery wrote, so the two must
 * agree on columns and on how the voucher and discount share one column. getEqualTicketQuery finds
 * an existing copy before a new one is inserted, and getExtendedInsertQuery writes the wider
 * server table, which keeps discount, seat and VAT data in columns of their own.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.ticket;

import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket;
import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketExtraData;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.Date;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbPdaTicket  extends PdaTicket {
	
	/**
	 * Default table names passed to the query builders below as their table argument; being public
	 * and non-final, any caller can point every later query at another table.
	 */
	public static String defaultServerExtendedTableName = "ticket";
	public static String defaultCarpcTableName = "ticket";
	public static String defaultCarpcLogTableName = "ticket_log";
	public static String defaultServerTicketBookedTableName = "ticket_booked";
	
	public DbPdaTicket() {
		super();
	}
	
	public DbPdaTicket(MyResultSetRowMap resultSet) {
		vehicleId = resultSet.getInt("vehicleId");
		serialNumber = resultSet.getInt("serialNumber");
		issuerId = resultSet.getInt("issuerId");
		departureBusStopId = resultSet.getInt("departureBusStopId");
		destinationBusStopId = resultSet.getInt("destinationBusStopId");
		// Times are kept as epoch milliseconds in the fields, so the SQL dates are turned into
		// longs here and back into Date objects in the query builders.
		timeIssued = resultSet.getDate("timeIssued").getTime();
		timeDeparture = resultSet.getDate("timeDeparture").getTime();
		type = resultSet.getInt("type");
		price = (float) resultSet.getDouble("price");
		// the voucher column holds both the voucher code and the discount
		String databaseStringForExtras = resultSet.getString("voucherStringCode");
		voucherStringCode = createVoucherStringCode(databaseStringForExtras);
		discount = createDiscount(databaseStringForExtras);
		// The signature bytes are stored as text, and this is the inverse of the byteArrayToString
		// call used by both insert queries.
		issuerSignature = KtelJseUtil.stringToByteArray(resultSet.getString("issuerSignature"));
		rideInstanceId = resultSet.getInt("rideInstanceId");
		rideId = resultSet.getInt("rideId");
		routeId = resultSet.getInt("routeId");
	}
	
	public DbPdaTicket(int vehicleId, int ticketSerialNumber, 
			int issuerId, int departureBusStopId, int destinationBusStopId, 
			long timeIssued, long timeDeparture, 
			int ticketType, int discount, float price, 
			String voucherStringCode, byte[] issuerSignature, 
			int rideInstanceId, int rideId, int routeId) {
		// The stop, time and ride values go to the superclass wrapped in a PdaTicketExtraData
		// rather than as separate arguments.
		super(vehicleId,ticketSerialNumber,issuerId,ticketType,discount,price,voucherStringCode,issuerSignature,new PdaTicketExtraData(departureBusStopId,destinationBusStopId,timeIssued,timeDeparture,rideInstanceId,rideId,routeId));
	}

	/**
	 * A ticket counts as the same when serial number, issuer and issue time all match, so a copy
	 * of one ticket does not differ in just one of these.
	 */
	public MyQuery getEqualTicketQuery(String table) {
		return new MyQuery("SELECT * FROM `"+table+"` WHERE serialNumber=? AND issuerId=? AND timeIssued=?",this.serialNumber,this.issuerId,new Date(this.timeIssued));
	}
	
	/**
	 * Writes the same columns the row constructor reads, in the same order as the placeholders
	 * that follow.
	 */
	public MyQuery getInsertQuery(String table) {
		String sql = "INSERT INTO `"+table+"` (`vehicleId`, `serialNumber`, `issuerId`, `departureBusStopId`, `destinationBusStopId`, `timeIssued`, `timeDeparture`, `type`, `price`, `voucherStringCode`, `issuerSignature`, `rideInstanceId`, `rideId`, `routeId`)"
		+	" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		return new MyQuery(sql,
				vehicleId,
				serialNumber,
				issuerId,
				departureBusStopId,
				destinationBusStopId,
				new Date(timeIssued),
				new Date(timeDeparture),
				type,
				price,
				createExtra(voucherStringCode,discount),
				KtelJseUtil.byteArrayToString(issuerSignature),
				rideInstanceId,
				rideId,
				routeId
				);
	}
	
	public MyQuery getExtendedInsertQuery(String table, int creationVehicle, boolean abroad, int branchId, float priceSubjectToVat, float priceNotSubjectToVat, float vat, float vatPercentage) {
		// Open tickets get seat -1 and all other tickets get 0, so no seat is ever assigned
		// through this query.
		int seatNumber = (isOpenTicket()) ? -1 : 0;
		String sql = "INSERT INTO `"+table+"` (`vehicleId`, `serialNumber`, `issuerId`, `departureBusStopId`, `destinationBusStopId`, `timeIssued`, `timeDeparture`, `type`, `price`, `voucherStringCode`, `issuerSignature`, `rideInstanceId`, `rideId`, `routeId`, `discount`, `seatNumber`, `issuingVehicleId`, `abroad`, `branchId`, `priceSubjectToVat`, `priceNotSubjectToVat`, `vat`, `vatPercentage`)"
						+	" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		return new MyQuery(sql,
				vehicleId,
				serialNumber,
				issuerId,
				departureBusStopId,
				destinationBusStopId,
				new Date(timeIssued),
				new Date(timeDeparture),
				type,
				price,
				voucherStringCode,
				KtelJseUtil.byteArrayToString(issuerSignature),
				rideInstanceId,
				rideId,
				routeId,
				discount,
				seatNumber,
				creationVehicle,
				abroad,
				branchId,
				priceSubjectToVat,
				priceNotSubjectToVat,
				vat,
				vatPercentage);
	}

	/**
	 * The row constructor and the field constructor are the only other places that set vehicleId,
	 * so this allows the vehicle to be changed after loading.
	 */
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

}
