/*
 * Exercises the ktel library's database-backed objects against a schema loaded fresh for each
 * test. Each test starts from the same fixture, then adds the rows its case needs through SQL and
 * checks what the library calls return. The fixture holds four route points, two routes, one
 * segment, one vehicle and its driver. The cases cover seasons and bundle tasks, daily duties,
 * departure boards, ticket prices and VAT, parcels, PDA routes, personnel, temperatures, GPS
 * fixes, KML export, properties and the application log. Many checks are round trips: an object's
 * own insert query writes it, and its own equality or select query reads it back.
 */
package gr.cyralix.ktel;

import static gr.cyralix.ktel.KtelTrackingServerTest.kml;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import gr.cyralix.ktel.common.dataobjects.carpc.VehicleGpsCoords;
import gr.cyralix.ktel.common.dataobjects.carpc.VehicleTemperature;
import gr.cyralix.ktel.common.dataobjects.carpc.personnel.DbPersonnel;
import gr.cyralix.ktel.common.dataobjects.carpc.rides.DbPdaRoute;
import gr.cyralix.ktel.common.dataobjects.carpc.rides.DbPdaRouteBusStop;
import gr.cyralix.ktel.common.dataobjects.carpc.ticket.DbPdaTicket;
import gr.cyralix.ktel.common.dataobjects.carpc.ticket.DbPdaTicketPrice;
import gr.cyralix.ktel.common.dataobjects.duty.Bundle;
import gr.cyralix.ktel.common.dataobjects.duty.DailyDuty;
import gr.cyralix.ktel.common.dataobjects.duty.Departure;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.dataobjects.duty.MyDayOfWeek;
import gr.cyralix.ktel.common.dataobjects.duty.Season;
import gr.cyralix.ktel.common.dataobjects.duty.VehicleDriverPair;
import gr.cyralix.ktel.common.dataobjects.duty.task.BundleTask;
import gr.cyralix.ktel.common.dataobjects.duty.task.Task;
import gr.cyralix.ktel.common.dataobjects.parcel.BookingParcel;
import gr.cyralix.ktel.common.dataobjects.parcel.PdaParcel;
import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRoute;
import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketPrice;
import gr.cyralix.ktel.common.util.KmlExportUtil;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.KtelTicketUtil;
import gr.cyralix.ktel.common.util.MyDbProperties;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

/** The ktel library's database jobs, each through the library's own calls, on MariaDB. */
public class KtelDataTest {

	/**
	 * Obtained after the database is connected; used for the round-trip inserts and selects.
	 */
	private MyDataSourceCommunicator db;

	@Before
	public void freshDatabase() throws Exception {
		// Loading the schema before every test lets each test rely on the fixed ids written below.
		KtelDatabase.loadSchema();
		KtelDatabase.connect();
		db = KtelJseUtil.getDsCommunicator();
		// two routes over four points: 1 Αθήνα (node, stop), 2 Θήβα (stop), 3 Λαμία (node, stop), 4 Σόφια (abroad)
		KtelDatabase.execute("INSERT INTO route_point (id, name, lat, lon, isNode, isStop) VALUES (1, 'Αθήνα', 37.98, 23.72, 1, 1), (2, 'Θήβα', 38.32, 23.31, 0, 1), (3, 'Λαμία', 38.90, 22.43, 1, 1), (4, 'Σόφια', 42.69, 23.32, 1, 1)");
		KtelDatabase.execute("INSERT INTO route (id, code, name, description) VALUES (10, 'ΑΘ-ΛΑ', 'Αθήνα-Λαμία', 'Αθήνα - Λαμία'), (20, 'ΛΑ-ΑΘ', 'Λαμία-Αθήνα', 'Λαμία - Αθήνα')");
		// Route 10 runs through points 1, 2 and 3 in that order; route 20 runs from point 3 back
		// to point 1.
		KtelDatabase.execute("INSERT INTO route_to_point (routeId, pointId, sortOrder) VALUES (10, 1, 1), (10, 2, 2), (10, 3, 3), (20, 3, 1), (20, 1, 2)");
		KtelDatabase.execute("INSERT INTO route_segment (fromNodeId, toNodeId, realDist, pseudoDist) VALUES (1, 3, 210, 4.5)");
		// Vehicle 5 has driver 7 as its default, and the default vehicle-driver pairs are built
		// from this link.
		KtelDatabase.execute("INSERT INTO vehicle (id, code, name, driverId, groupId, sortOrder, edra, branchId) VALUES (5, 'ΚΗΧ-5', 'Λεωφορείο 5', 7, 1, 1, 1, 0)");
		KtelDatabase.execute("INSERT INTO personnel (id, name, loginName, encryptedPassword, groupId, isDriver) VALUES (7, 'Παπαδόπουλος', 'papa', 'x', 1, 1)");
	}

	/**
	 * Adds a season for group 1 with one bundle on day 2. The bundle holds two rides: point 1 to
	 * point 3 at minute 420 on route 10 with pseudo distance 4.5, and back at minute 720 on route
	 * 20 with extra money 12.5.
	 */
	private void seasonWithABundle() throws Exception {
		KtelDatabase.execute("INSERT INTO season (id, groupId, code, name, startDate, endDate, isValid, isFresh) VALUES (1, 1, 'Χ26', 'Χειμώνας', '2026-10-01', '2027-05-31', 1, 1)");
		KtelDatabase.execute("INSERT INTO season_bundle (id, seasonId, dayOfWeekFromSunday, code, name) VALUES (1, 1, 2, 'Δ1', 'Δέσμη 1')");
		KtelDatabase.execute("INSERT INTO season_bundle_task (bundleId, description, timeOfDayInMinutes, durationInMinutes, realDist, pseudoDist, isRide, routeId, extraMoney) VALUES "
				+ "(1, 'Αθήνα - Λαμία', 420, 180, 210, 4.5, 1, 10, 0), (1, 'Λαμία - Αθήνα', 720, 180, 210, 0, 1, 20, 12.5)");
	}

	@Test
	public void seasonsWithBundlesAndTasksAreLoadedReplacedAndSearchedByNodePoints() throws Exception {
		seasonWithABundle();
		List<Season> seasons = Season.loadSeasons(1);
		assertEquals(1, seasons.size());
		// getDay(2) corresponds to the bundle's dayOfWeekFromSunday of 2.
		List<Bundle> monday = seasons.get(0).getBundles(MyDayOfWeek.getDay(2));
		assertEquals(1, monday.size());
		assertEquals(2, monday.get(0).getTasks().size());
		// Minute 420 of the day is formatted as 07:00.
		assertEquals("07:00", monday.get(0).getTasks().get(0).getStartTimeFormated());

		Season season = seasons.get(0);
		season.setName("Χειμώνας 2026");
		// Marked to be replaced, the season is saved again; the reload still has one season, now
		// with the new name and both tasks.
		season.setSaveFlag(Season.SaveFlag.TO_BE_REPLACED);
		season.save();
		seasons = Season.loadSeasons(1);
		assertEquals(1, seasons.size());
		assertEquals("Χειμώνας 2026", seasons.get(0).getName());
		assertEquals(2, seasons.get(0).getBundles(MyDayOfWeek.getDay(2)).get(0).getTasks().size());

		// Only the outbound ride on route 10 matches from node 1 to node 3. The next two calls
		// change only the boolean and one numeric argument, which gives 2 matches and then 0.
		List<BundleTask> found = BundleTask.searchBundleTasks("1", "Αθήνα", "3", "Λαμία", "", false, 0, 0);
		assertEquals(1, found.size());
		assertEquals(10, found.get(0).getRouteId());
		assertEquals(2, BundleTask.searchBundleTasks("1", "Αθήνα", "3", "Λαμία", "", true, 0, 0).size());
		assertEquals(0, BundleTask.searchBundleTasks("1", "Αθήνα", "3", "Λαμία", "", false, 600, 0).size());
	}

	@Test
	public void dailyDutiesAreSavedAndLoadedWithTheirShiftArithmetic() throws Exception {
		seasonWithABundle();
		Bundle bundle = Season.loadSeasons(1).get(0).getBundles(MyDayOfWeek.getDay(2)).get(0);
		VehicleDriverPair pair = new VehicleDriverPair(5, "ΚΗΧ-5", 7, "Παπαδόπουλος");
		// 14 December 2026 is a Monday and falls within the season, which runs from October 2026
		// to May 2027.
		MyDate date = new MyDate(2026, 12, 14);
		// Saved with the first flag set, the duty is found as the assigned one; the changed duty
		// has no tasks until a copy is saved with the second flag set.
		new DailyDuty(bundle, date, pair, true, false, false).save();
		DailyDuty assigned = DailyDuty.loadDailyDutyAssigned(date, pair);
		assertEquals("Δ1", assigned.getCode());
		assertEquals(2, assigned.getTasks().size());
		// Real distance is 210 + 210 = 420 km and pseudo distance is 4.5 + 0 = 4.5 km, 424.5 km in
		// all, written with a decimal comma. Extra money is 0 + 12.5.
		assertEquals("424,5 km (420 km+4,5 km)", assigned.getDistanceFormated());
		assertEquals("12,50", assigned.getExtraMoneyFormated());
		// with only the ride back, which has no pseudo distance
		DailyDuty back = new DailyDuty(assigned, true, false, false);
		// With the first task removed, only the return ride remains: 210 km real and 0 pseudo.
		back.getTasks().remove(0);
		assertEquals("210 km (210 km+0 km)", back.getDistanceFormated());
		assertTrue(assigned.getRealWorkDurationFixedFormated().matches("\\d+:\\d\\d"));
		assertTrue(DailyDuty.loadDailyDutyChanged(date, pair).getTasks().isEmpty());
		new DailyDuty(assigned, false, true, false).save();
		// The copy of the assigned duty still saves two tasks, which shows that removing a task
		// from back left the assigned duty's list untouched.
		assertEquals(2, DailyDuty.loadDailyDutyChanged(date, pair).getTasks().size());
		// The pair takes the vehicle code from the vehicle row and the driver's name from
		// personnel row 7.
		List<VehicleDriverPair> pairs = VehicleDriverPair.getAllDefaultVehicleDriverPairs(1, date);
		assertEquals("ΚΗΧ-5", pairs.get(0).getVehicleCode());
		assertEquals("Παπαδόπουλος", pairs.get(0).getDriverName());
	}

	@Test
	public void stationBoardsShowDeparturesArrivalsAndPassingRoutes() throws Exception {
		MyDate date = new MyDate(2026, 12, 14);
		// This duty has one ride on route 10, starting at minute 420 and lasting 180 minutes.
		KtelDatabase.execute("INSERT INTO daily_duty (id, date, vehicleId, driverId, code, isOriginalPlan) VALUES (1, '2026-12-14', 5, 7, 'Δ1', 1)");
		KtelDatabase.execute("INSERT INTO daily_duty_task (dailyDutyId, description, realTimeOfDayInMinutes, realDurationInMinutes, isRide, routeId, issuerId) VALUES (1, 'Αθήνα - Λαμία', 420, 180, 1, 10, 9)");
		// Route 10 passes point 2 with a 60-minute shift.
		KtelDatabase.execute("INSERT INTO route_passing (routeId, pointId, resultRouteId, resultArrivalRouteId, timeShiftInMin) VALUES (10, 2, 10, 20, 60)");
		KtelDatabase.execute("INSERT INTO announcement_departure (routeId, visualMsg_el, platform) VALUES (10, 'Προς Λαμία', '3')");
		List<Departure> fromAthens = Departure.getNormalAndPassingDepartures(1, date, 0);
		assertEquals(1, fromAthens.size());
		assertEquals(420, fromAthens.get(0).getDepartureTimeOfDayInMinutes());
		assertEquals("ΚΗΧ-5", fromAthens.get(0).getVehicleCode());
		List<Departure> passingThebes = Departure.getNormalAndPassingDepartures(2, date, 0);
		assertEquals(1, passingThebes.size());
		// The departure at point 2 is 420 + 60 = 480, and the asserted arrival, 660, equals 480
		// plus the 180-minute duration.
		assertEquals(480, passingThebes.get(0).getDepartureTimeOfDayInMinutes());
		assertEquals(660, passingThebes.get(0).getArrivalTimeOfDayInMinutes());
		// Point 3, the last point of route 10, shows the ride as one arrival.
		assertEquals(1, Departure.getNormalAndPassingArrivals(3, date, 0).size());
		// The board returns the message and the platform, in that order, from the route's
		// announcement row.
		String[] board = Departure.getDepartureVisualMessageAndPlatform(10);
		assertEquals("Προς Λαμία", board[0]);
		assertEquals("3", board[1]);
	}

	@Test
	public void ticketsArePricedStoredAndReadBackWithTheirVat() throws Exception {
		// Point 4 carries feature 1001, and the price feature from stop 1 to stop 4 splits the
		// trip into 500 km inside Greece and 500 km outside.
		KtelDatabase.execute("INSERT INTO route_point_feature (pointId, featureId) VALUES (4, 1001)");
		KtelDatabase.execute("INSERT INTO ticket_price_feature (departureBusStopId, destinationBusStopId, kmInsideGreece, kmOutsideGreece) VALUES (1, 4, 500, 500)");
		// The price row is built with stops 1 and 3; getPrice finds it when asked with 3 and then
		// 1.
		MyQuery price = new DbPdaTicketPrice(new PdaTicketPrice(1, 3, 20.5f, 18, 10, 5)).getInsertQuery(DbPdaTicketPrice.defaultTableName);
		db.insert(price.getSql(), false, price.getParams());
		assertEquals(20.5f, DbPdaTicketPrice.getPrice(3, 1, db).getPrice1(), 0.001);
		// No return price was stored, so that lookup returns null.
		assertNull(DbPdaTicketPrice.getReturnPrice(3, 1, db));

		// A domestic ticket: the parts 10.00, 0 and 1.30 sum to 11.30, and 1.30 is 13% of 10.00.
		float[] home = KtelTicketUtil.calculatePriceVat(5, 1, 3, 11.30f, 13);
		assertArrayEquals(new float[] { 10.00f, 0f, 1.30f }, home, 0.001f);
		// A ticket to point 4, abroad: the three parts still sum to the 100 price, and the second
		// part is above zero.
		float[] abroad = KtelTicketUtil.calculatePriceVat(5, 1, 4, 100f, 13);
		assertEquals(100f, abroad[0] + abroad[1] + abroad[2], 0.01f);
		assertTrue(abroad[1] > 0);

		DbPdaTicket ticket = new DbPdaTicket(5, 1001, 9, 1, 3, 1765000000000L, 1765003600000L, 1, 0, 20.5f, "V1", new byte[] { 1, 2, 3 }, 0, 0, 10);
		// The extended server row carries the domestic VAT split worked out above.
		MyQuery insert = ticket.getExtendedInsertQuery(DbPdaTicket.defaultServerExtendedTableName, 5, false, 1, home[0], home[1], home[2], 13);
		db.insert(insert.getSql(), false, insert.getParams());
		MyQuery carpc = ticket.getInsertQuery(DbPdaTicket.defaultCarpcLogTableName);
		db.insert(carpc.getSql(), false, carpc.getParams());
		// The equality query on the log table finds exactly the one row, and the serial number,
		// price and signature bytes come back unchanged.
		MyQuery equal = ticket.getEqualTicketQuery(DbPdaTicket.defaultCarpcLogTableName);
		List<MyResultSetRowMap> rows = db.select(equal.getSql(), equal.getParams());
		assertEquals(1, rows.size());
		DbPdaTicket back = new DbPdaTicket(rows.get(0));
		assertEquals(1001, back.getSerialNumber());
		assertEquals(20.5f, back.getPrice(), 0.001);
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getIssuerSignature());
	}

	@Test
	public void parcelsAreStoredFoundAndReadBackWithStopAndRouteNamesAndBarcodesCheckTheirDigit() throws Exception {
		// A serial number with its check digit turns back into 123456.
		String serial = KtelJseUtil.getSerialNumberWithCheckSum(123456);
		assertEquals(123456, PdaParcel.getSerialFromSerialWithCheckSum(serial));
		// Replacing the last digit with (d + 1) mod 10 always changes it, since 9 becomes 0.
		String wrong = serial.substring(0, serial.length() - 1) + ((serial.charAt(serial.length() - 1) - '0' + 1) % 10);
		try {
			PdaParcel.getSerialFromSerialWithCheckSum(wrong);
			fail("a bad check digit is refused");
		} catch (java.io.IOException expected) {
		}
		// Removing the label prefix from a barcode returns the serial number with its check digit.
		assertEquals(serial, PdaParcel.getSerialWithCheckSumFromBarcode(PdaParcel.LABEL_BARCODE_PREFIX + serial));

		KtelDatabase.execute("INSERT INTO parcel (vehicleId, serialNumber, issuerId, departureBusStopId, destinationBusStopId, finalDestinationBusStopId, currentPointId, timeIssued, timeDeparture, timeBoarding, timeDelivered, type, price, routeId, senderName, recipientName)"
				+ " VALUES (5, 77, 9, 1, 3, 3, 2, '2026-12-14 08:00:00', '2026-12-14 09:00:00', '2026-12-14 08:30:00', '2026-12-14 12:00:00', 1, 7.5, 10, 'Α', 'Β')");
		// Built from the raw row, the parcel still returns names for stop ids 1 and 3 and for
		// route 10.
		BookingParcel parcel = new BookingParcel(db.select("SELECT * FROM parcel").get(0));
		assertEquals("Αθήνα", parcel.getDeparture().getName());
		assertEquals("Λαμία", parcel.getDestination().getName());
		assertEquals("Αθήνα-Λαμία", parcel.getRouteName());
		MyQuery copy = parcel.getInsertQuery(BookingParcel.defaultCarpcLogTableName);
		db.insert(copy.getSql(), false, copy.getParams());
		MyQuery equal = parcel.getEqualParcelQuery(BookingParcel.defaultCarpcLogTableName);
		List<MyResultSetRowMap> rows = db.select(equal.getSql(), equal.getParams());
		assertEquals(1, rows.size());
		// A copy written to the log table is found by the parcel's equality query, with its price
		// intact.
		assertEquals(7.5, rows.get(0).getDouble("price"), 0.001);
		assertTrue(parcel.getAsRow().contains("Δέμα"));
	}

	@Test
	public void personnelRoutesRidesTemperaturesAndGpsCoordinatesGoToTheirTables() throws Exception {
		// Read from the server tables, route 10 has its three points as bus stops.
		PdaRoute route = DbPdaRoute.getPdaRouteFromServer(10, db);
		assertEquals("Αθήνα-Λαμία", route.getName());
		assertEquals(3, route.getBusStops().size());
		MyQuery r = new DbPdaRoute(route).getInsertQuery(DbPdaRoute.defaultMemoryTableName);
		db.insert(r.getSql(), false, r.getParams());
		assertEquals(1, db.select("SELECT * FROM route_mem WHERE id=10").size());
		// The second bus stop, point 2, is stored and then found again by its point id.
		MyQuery stop = new DbPdaRouteBusStop((gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop) route.getBusStops().elementAt(1)).getInsertQuery(DbPdaRouteBusStop.defaultTableName);
		db.insert(stop.getSql(), false, stop.getParams());
		assertEquals("Θήβα", DbPdaRouteBusStop.getDbPdaRouteBusStopByPointId(db, 2).getName());

		DbPersonnel driver = new DbPersonnel(db.select("SELECT * FROM personnel WHERE id=7").get(0));
		MyQuery p = driver.getInsertQuery("personnel");
		// The table is emptied so that the row inserted from the loaded object is the only one;
		// the login name survives the round trip.
		KtelDatabase.execute("DELETE FROM personnel");
		db.insert(p.getSql(), false, p.getParams());
		assertEquals("papa", db.select("SELECT * FROM personnel").get(0).getString("loginName"));

		Date t = new Date(1765000000000L);
		VehicleTemperature temperature = new VehicleTemperature(5, t, 21.5f);
		MyQuery tq = temperature.getInsertQuery(VehicleTemperature.defaultServerTableName);
		db.insert(tq.getSql(), false, tq.getParams());
		MyQuery same = temperature.getEqualTemperatureQuery(VehicleTemperature.defaultServerTableName);
		assertEquals(1, db.select(same.getSql(), same.getParams()).size());

		// A fix is inserted into the latest-position table. An update for the same vehicle with a
		// new position and a time one minute later then changes exactly one row.
		VehicleGpsCoords fix = new VehicleGpsCoords(5, true, 38.1f, 23.5f, t, t, 100, 90, 60, 8, 1);
		MyQuery latest = fix.getInsertQuery(VehicleGpsCoords.serverLatestTableName);
		db.insert(latest.getSql(), false, latest.getParams());
		VehicleGpsCoords moved = new VehicleGpsCoords(5, true, 38.9f, 22.4f, t, new Date(t.getTime() + 60000), 100, 90, 60, 8, 1);
		// The new latitude is read back through vehicle_gpscoords_latest_valid.
		MyQuery update = moved.getUpdateQuery(VehicleGpsCoords.serverLatestTableName);
		assertEquals(1, db.update(update.getSql(), update.getParams()));
		assertEquals(38.9, db.select("SELECT * FROM vehicle_gpscoords_latest_valid").get(0).getDouble("lat"), 0.001);
	}

	@Test
	public void kmlExportsPropertiesAndTheApplicationLog() throws Exception {
		KtelDatabase.execute("INSERT INTO announcement (id, name, lat, lon, distanceInMeters, maxSpanInMinutes) VALUES (1, 'Σταθμός Λαμίας', 38.9, 22.43, 300, 10), (2, 'Α & Β', 38.3, 23.3, 100, 5)");
		// Puts an ampersand into a point name, to go with the announcement named with one.
		KtelDatabase.execute("UPDATE route_point SET name='Θήβα & Λεβαδειά' WHERE id=2");
		KtelDatabase.execute("INSERT INTO property (`key`, `value`) VALUES ('ticket.copies', '2')");
		ByteArrayOutputStream points = new ByteArrayOutputStream(), routes = new ByteArrayOutputStream(), announcements = new ByteArrayOutputStream();
		KmlExportUtil.exportRoutePoints(db, points, routes);
		KmlExportUtil.exportAnnouncements(db, announcements);
		String pointKml = kml(points.toByteArray()), routeKml = kml(routes.toByteArray()), announcementKml = kml(announcements.toByteArray());
		assertTrue(pointKml, pointKml.contains("Θήβα") && pointKml.contains("23.31"));
		assertTrue(routeKml, routeKml.contains("Αθήνα-Λαμία"));
		assertTrue(announcementKml, announcementKml.contains("Σταθμός Λαμίας"));
		// names with an ampersand keep the documents well formed
		assertTrue(pointKml, pointKml.contains("2.Θήβα &amp; Λεβαδειά"));
		assertTrue(announcementKml, announcementKml.contains("2.Α &amp; Β"));

		MyDbProperties properties = new MyDbProperties();
		// The stored value 2 takes precedence over the default 1, and a missing key returns its
		// default of 5.
		assertEquals(2, properties.getProperty("ticket.copies", 1));
		assertEquals(5, properties.getProperty("missing", 5));

		// addApplicationLog is reached from inside an anonymous subclass's initializer. The row
		// read back holds the application name and personnel id 7.
		new gr.cyralix.ktel.common.util.InitialServices() {
			{
				addApplicationLog("KtelDataTest", 3, 7);
			}
		};
		MyResultSetRowMap log = db.select("SELECT * FROM application_log").get(0);
		assertEquals("KtelDataTest", log.getString("applicationName"));
		assertEquals(7, log.getInt("personnelId"));
	}
}
