/*
 * BookingParcel moves a parcel between database rows and the PdaParcel fields. One constructor
 * builds it from a result-set row and turns the stored bus-stop ids and route id into stop objects
 * and a route name. getEqualParcelQuery and getInsertQuery build parameterised SQL against a table
 * name chosen by the caller. With queryDb false, the row constructor skips every lookup and fills
 * in placeholder stops and the route name "NOT_QUERIED". getAsRow and getRideDescription turn the
 * loaded fields into display strings.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import gr.cyralix.ktel.common.Constants;
import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.duty.task.Route;
import gr.cyralix.ktel.common.dataobjects.duty.task.RoutePoint;
import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;
import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class BookingParcel extends PdaParcel {

	/**
	 * These names are not final, so any code can reassign them; the query builders below take the
	 * table name as an argument rather than reading these.
	 */
	public static String defaultTableName = "parcel";
	public static String defaultCarpcTableName = "parcel";
	public static String defaultCarpcLogTableName = "parcel_log";
	
	
	public BookingParcel() {

	}
	
	/**
	 * Passes every argument through unchanged and in the same order to the PdaParcel constructor.
	 */
	public BookingParcel(boolean valid, 
			int vehicleId, 
			long serialNumber,
			int issuerId,
			int issuingVehicleId,
			int issuingStationId,
			// descriptives
			PdaRouteBusStop departure, 
			PdaRouteBusStop destination,
			PdaRouteBusStop finalDestination,
			long timeIssued,
			long timeDeparture,
			long timeBoarding,
			PdaRouteBusStop currentPoint,
			boolean isDelivered,
			long timeDelivered,
			boolean isEscorted,
			// parcel type
			int type,
			int discount,
			double weight,
			double volume,
			boolean isCtrs,
			// price
			float price,
			float priceSubjectToVat,
			float priceNotSubjectToVat,
			float vat, 
			float vatPercentage,
			// payment details
			String invoiceRange,
			long invoiceNumber,
			int paymentType,
			String voucherStringCode,
			String issuerSignature, 
			int routeId,
			String routeName,
			String rackName,
			int senderId,
			String senderCode,
			String senderName,
			String senderAddress,
			String senderVoicePhone,
			String senderSmsPhone,
			String senderEmail,
			int recipientId,
			String recipientCode,
			String recipientName,
			String recipientAddress,
			String recipientVoicePhone,
			String recipientSmsPhone,
			String recipientEmail,
			String comments,
			String receiptWithTaxSignature) {
		super(valid, vehicleId, serialNumber, issuerId, issuingVehicleId, issuingStationId,
				departure, destination, finalDestination,
				timeIssued, timeDeparture, timeBoarding, currentPoint, isDelivered, timeDelivered, isEscorted,
				type, discount, weight, volume, isCtrs, price, priceSubjectToVat, priceNotSubjectToVat, vat, vatPercentage,
				invoiceRange, invoiceNumber, paymentType, voucherStringCode, issuerSignature, routeId, routeName, rackName,
				senderId, senderCode, senderName, senderAddress, senderVoicePhone, senderSmsPhone, senderEmail, 
				recipientId, recipientCode, recipientName, recipientAddress, recipientVoicePhone, recipientSmsPhone, recipientEmail, 
				comments, receiptWithTaxSignature);
	}

	/**
	 * Delegates with queryDb true, so stops and the route name are looked up through the
	 * data-source communicator singleton.
	 */
	public BookingParcel(MyResultSetRowMap rsrm) throws SQLException {
		this(rsrm, true);		
	}

	/**
	 * valid is always true and receiptWithTaxSignature is always empty, since the row is not read
	 * for either. serialNumber and invoiceNumber are read as int and widened to long, and the
	 * price columns are read as double and narrowed to float. A stop lookup failure throws
	 * SQLException out of this constructor, but a route-name failure does not.
	 */
	public BookingParcel(MyResultSetRowMap rsrm, boolean queryDb) throws SQLException {
		super(true,
				rsrm.getInt("vehicleId"),
				rsrm.getInt("serialNumber"),
				rsrm.getInt("issuerId"),
				rsrm.getInt("issuingVehicleId"),
				rsrm.getInt("issuingStationId"),
				getPdaRouteBusStop(rsrm.getInt("departureBusStopId"), queryDb),
				getPdaRouteBusStop(rsrm.getInt("destinationBusStopId"), queryDb),
				getPdaRouteBusStop(rsrm.getInt("finalDestinationBusStopId"), queryDb),
				rsrm.getDate("timeIssued").getTime(),
				rsrm.getDate("timeDeparture").getTime(),
				rsrm.getDate("timeBoarding").getTime(),
				getPdaRouteBusStop(rsrm.getInt("currentPointId"), queryDb),
				rsrm.getBoolean("isDelivered"),
				rsrm.getDate("timeDelivered").getTime(),
				rsrm.getBoolean("isEscorted"),
				rsrm.getInt("type"),
				rsrm.getInt("discount"),
				rsrm.getDouble("weight"),
				rsrm.getDouble("volume"),
				rsrm.getBoolean("isCtrs"),
				(float)rsrm.getDouble("price"),
				(float)rsrm.getDouble("priceSubjectToVat"),
				(float)rsrm.getDouble("priceNotSubjectToVat"),
				(float)rsrm.getDouble("vat"),
				(float)rsrm.getDouble("vatPercentage"),
				rsrm.getString("invoiceRange"),
				rsrm.getInt("invoiceNumber"),
				rsrm.getInt("paymentType"),
				rsrm.getString("voucherStringCode"),
				rsrm.getString("issuerSignature"),
				rsrm.getInt("routeId"),
				getRouteName(rsrm.getInt("routeId"), queryDb),
				rsrm.getString("rackName"),
				rsrm.getInt("senderId"),
				rsrm.getString("senderCode"),
				rsrm.getString("senderName"),
				rsrm.getString("senderAddress"),
				rsrm.getString("senderVoicePhone"),
				rsrm.getString("senderSmsPhone"),
				rsrm.getString("senderEmail"),
				rsrm.getInt("recipientId"),
				rsrm.getString("recipientCode"),
				rsrm.getString("recipientName"),
				rsrm.getString("recipientAddress"),
				rsrm.getString("recipientVoicePhone"),
				rsrm.getString("recipientSmsPhone"),
				rsrm.getString("recipientEmail"),
				rsrm.getString("comments"),
				"");
	}

	/**
	 * Matches the same parcel by the triple serialNumber, issuerId and timeIssued, with timeIssued
	 * bound as a Date built from epoch milliseconds. A table name cannot be a bound parameter, so
	 * it is spliced between backticks.
	 */
	public MyQuery getEqualParcelQuery(String tableName) {
		return new MyQuery("SELECT * FROM `"
				+tableName
				+"` WHERE "
				+"serialNumber=?"
				+" AND "
				+"issuerId=?"
				+" AND "
				+"timeIssued=?", getSerialNumber(), getIssuerId(), new Date(getTimeIssued()));
	}
	
	/**
	 * isSettled and settlementId are written as literal 0, and the bound values follow the column
	 * list position by position, so a new column needs a name, a placeholder and an argument at
	 * matching places. Stops are stored by getPointId, so departure, destination, finalDestination
	 * and currentPoint must be non-null. The route name and the receipt signature are not stored;
	 * the route name is rebuilt from routeId on load.
	 */
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery("INSERT INTO `"
				+tableName
				+"` ("
				+"`isSettled`"
				+" ,`settlementId`"
				+" ,`vehicleId`"
				+" , `serialNumber`"
				+" ,`issuerId`"
				+" , `issuingVehicleId`"
				+" ,`issuingStationId`"
				+" , `departureBusStopId`"
				+" ,`destinationBusStopId`"
				+" , `finalDestinationBusStopId`"
				+" , `timeIssued`"
				+" ,`timeDeparture`"
				+" ,`timeBoarding`"
				+" , `currentPointId`"
				+", `isDelivered`"
				+", `timeDelivered`"
				+", `isEscorted`"
				+", `type`"
				+" ,`discount`"
				+", `weight`"
				+", `volume`"
				+" , `isCtrs`"
				+", `price`"
				+" ,`priceSubjectToVat`"
				+", `priceNotSubjectToVat`"
				+", `vat`"
				+", `vatPercentage`"
				+", `invoiceRange`"
				+", `invoiceNumber`"
				+", `paymentType`"
				+", `voucherStringCode`"
				+" ,`issuerSignature`"
				+" ,`routeId`"
				+" ,`rackName`"
				+" , `senderId`"
				+", `senderCode`"
				+", `senderName`"
				+", `senderAddress`"
				+", `senderVoicePhone`"
				+", `senderSmsPhone`"
				+", `senderEmail`"
				+", `recipientId`"
				+", `recipientCode`"
				+", `recipientName`"
				+", `recipientAddress`"
				+",`recipientVoicePhone`"
				+", `recipientSmsPhone`"
				+", `recipientEmail`"
				+", `comments`"
				+") VALUES ("
				+" 0,"
				+" 0,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?,"
				+" ?"
				+");",
				getVehicleId(),
				getSerialNumber(),
				getIssuerId(),
				getIssuingVehicleId(),
				getIssuingStationId(),
				getDeparture().getPointId(),
				getDestination().getPointId(),
				getFinalDestination().getPointId(),
				new Date(getTimeIssued()),
				new Date(getTimeDeparture()),
				new Date(getTimeBoarding()),
				getCurrentPoint().getPointId(),
				isDelivered(),
				new Date(getTimeDelivered()),
				isEscorted(),
				getType(),
				getDiscount(),
				getWeight(),
				getVolume(),
				isCtrs(),
				(getPrice()),
				(getPriceSubjectToVat()),
				(getPriceNotSubjectToVat()),
				(getVat()),
				(getVatPercentage()),
				getInvoiceRange(),
				getInvoiceNumber(),
				getPaymentType(),
				getVoucherStringCode(),
				getIssuerSignature(),
				getRouteId(),
				getRackName(),
				getSenderId(),
				getSenderCode(),
				getSenderName(),
				getSenderAddress(),
				getSenderVoicePhone(),
				getSenderSmsPhone(),
				getSenderEmail(),
				getRecipientId(),
				getRecipientCode(),
				getRecipientName(),
				getRecipientAddress(),
				getRecipientVoicePhone(),
				getRecipientSmsPhone(),
				getRecipientEmail(),
				getComments());
	}
	
	/**
	 * A stop id with no match becomes PdaRouteBusStop.nowhere instead of null, so later getName
	 * and equals calls on it still work.
	 */
	private static PdaRouteBusStop getPdaRouteBusStop(int id, boolean queryDb) throws SQLException {
		if(queryDb) {
			PdaRouteBusStop res = RoutePoint.getRoutePointByIdAsPdaRouteBusStop(MyDataSourceCommunicatorSingleton.getCommunicator(), id);
			if(res == null) {
				res = PdaRouteBusStop.nowhere;
			}
			return res;
		}
		else {
			// Keeps the real id but uses the name "NOT_QUERIED" and fixed coordinates 35.4 and
			// 25.2.
			return new PdaRouteBusStop(id, "NOT_QUERIED", 35.4f, 25.2f);
		}
	}

	/**
	 * Both a missing route and an SQLException give "", and the error is only logged. That empty
	 * name later makes getRideDescription return "".
	 */
	private static String getRouteName(int routeId, boolean queryDb) {
		String ret = "";
		if(queryDb) {
			try {
				Route route = Route.loadRouteFromDb(routeId);
				ret = route == null ? "" : route.getName();
			}
			catch (SQLException e) {
				MyLogger.getDefaultLogger().error("Error loading route from db", e);
				ret = "";
			}
		}
		else {
			ret = "NOT_QUERIED";
		}
		return  ret;
	}

	/**
	 * Builds thirteen cells in a fixed order, so anything reading them by position depends on this
	 * order. The issue cell joins the short date and time with the issuer id, widened to four
	 * characters with '0' and put in parentheses.
	 */
	public List<Object> getAsRow() {
		List<Object> ret = new Vector<Object>();
		ret.add(getSerialNumberWithCheckSum());
		ret.add(KtelJseUtil.formatShortDateShortTime(new Date(getTimeIssued()))+" ("+KtelUtil.increaseLength(String.valueOf(getIssuerId()), 4, '0', false)+")");
		ret.add(getDeparture().getName());
		ret.add(getFinalDestination().getName());
		// The nowhere stop shows as "-" rather than its name.
		ret.add(getCurrentPoint().equals(PdaRouteBusStop.nowhere) ? "-" : getCurrentPoint().getName());
		ret.add(getRideDescription());
		// For a kept parcel the destination cell is blank and the next cell shows the keeping
		// label. Otherwise that cell shows the escorted or unescorted label, chosen by isEscorted.
		ret.add(isKeeping() ? "" : getDestination().getName());
		ret.add(isKeeping() ? "Φύλαξη" : (isEscorted() ? "Συνοδευόμενο" : "Ασυνόδευτο"));
		ret.add(Constants.getParcelTypeNameById(getType()));
		ret.add(getSenderName());
		ret.add(getRecipientName());
		ret.add(getRackName());
		ret.add(KtelUtil.formatPrice(getPrice()));
		return ret;
	}

	/**
	 * Returns "" unless the departure time is above 0 and the route name is non-empty. The vehicle
	 * id is added only when it is above 0, so vehicle 12 gives "<date time> <route> (12)". A
	 * parcel loaded with queryDb false has the route name "NOT_QUERIED", so it still gets a
	 * description.
	 */
	public String getRideDescription() {
		return (getTimeDeparture() > 0 && !getRouteName().isEmpty()) ? KtelJseUtil.formatShortDateShortTime(new Date(getTimeDeparture()))+" "+getRouteName()+(getVehicleId() > 0 ? (" ("+getVehicleId()+")"):"")+"" : "";
	}
			
}
