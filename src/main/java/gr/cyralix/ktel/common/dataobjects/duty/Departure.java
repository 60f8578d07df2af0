/*
 * Turns one day's ride tasks from the daily duty tables into Departure rows for station boards.
 * Each query first calls getDailyDutyIds to get the day's chosen duty ids and returns an empty
 * list when there are none. Station departures match routes whose first stop is the point, and
 * station arrivals match routes whose last stop is the point. Passing entries come from rides of
 * the whole day, remapped through route_password rows and shifted in time. The combined lists are
 * sorted by minute and then by route id. Ticket counts are filled in later per instance, and
 * static helpers read announcement text and platform per route.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.carpc.ticket.DbPdaTicket;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class Departure implements DataObjectTableRow {

  /**
   * One route_passing row: a ride on routeId that goes through pointId is shown at that point as
   * resultRouteId and resultArrivalRouteId, with times moved by timeShiftInMin minutes.
   */
  public static class RoutePassing {

    private int routeId;
    private int pointId;
    private int resultRouteId;
    private int resultArrivalRouteId;
    private String resultRouteDescription;
    private String resultArrivalRouteDescription;
    private int timeShiftInMin;

    private RoutePassing(MyResultSetRowMap map) {
      this.routeId = map.getInt("routeId");
      this.pointId = map.getInt("pointId");

      this.resultRouteId = map.getInt("resultRouteId");
      this.resultArrivalRouteId = map.getInt("resultArrivalRouteId");

      this.resultRouteDescription = map.getString("resultRouteDescription");
      this.resultArrivalRouteDescription = map.getString("resultArrivalRouteDescription");

      this.timeShiftInMin = map.getInt("timeShiftInMin");
    }

    /**
     * Builds a map keyed by routeId. The two inner joins with route drop any passing row whose
     * result route ids have no route row. If two rows share a routeId, the later row read replaces
     * the earlier one.
     */
    public static Map<Integer, RoutePassing> getRoutePassingMap(int passingPointId) throws SQLException {

      MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

      List<MyResultSetRowMap> result = dsCommunicator
          .select("SELECT p.*, rd.description AS resultRouteDescription, ra.description AS resultArrivalRouteDescription FROM route_passing p, route rd, route ra WHERE pointId=? AND p.resultRouteId=rd.id AND p.resultArrivalRouteId=ra.id",
              passingPointId);
      Map<Integer, RoutePassing> routePassingMap = new Hashtable<Integer, Departure.RoutePassing>(result.size());
      for (MyResultSetRowMap row : result) {
        RoutePassing p = new RoutePassing(row);
        routePassingMap.put(p.getRouteId(), p);
      }

      return routePassingMap;
    }

    public int getRouteId() {
      return routeId;
    }

    public int getPointId() {
      return pointId;
    }

    public int getResultRouteId() {
      return resultRouteId;
    }

    public int getResultArrivalRouteId() {
      return resultArrivalRouteId;
    }

    public String getResultRouteDescription() {
      return resultRouteDescription;
    }

    public String getResultArrivalRouteDescription() {
      return resultArrivalRouteDescription;
    }

    public int getTimeShiftInMin() {
      return timeShiftInMin;
    }

  }

  /**
   * Orders by departure minute, then by route id. For example, two rides at 480 on routes 5 and 10
   * compare as 5 - 10 = -5, so route 5 comes first.
   */
  private static final Comparator<Departure> departureComparator = new Comparator<Departure>() {

    public int compare(Departure d1, Departure d2) {
      int dt = d1.getDepartureTimeOfDayInMinutes() - d2.getDepartureTimeOfDayInMinutes();
      if (dt == 0) {
        dt = d1.getRouteId() - d2.getRouteId();
      }
      return dt;
    }

  };

  /**
   * Same ordering as departureComparator, but keyed on the arrival minute. Route id still breaks
   * ties.
   */
  private static final Comparator<Departure> arrivalComparator = new Comparator<Departure>() {

    public int compare(Departure d1, Departure d2) {
      int dt = d1.getArrivalTimeOfDayInMinutes() - d2.getArrivalTimeOfDayInMinutes();
      if (dt == 0) {
        dt = d1.getRouteId() - d2.getRouteId();
      }
      return dt;
    }

  };

  /**
   * Minutes since midnight, for example 485 for 08:05. KtelUtil.formatTimeOfDayInMin and
   * MyDate.getDateWithTime both read it that way.
   */
  private int departureTimeOfDayInMinutes;
  private int arrivalTimeOfDayInMinutes;
  private int vehicleId;
  private String vehicleCode;
  private String driverName;
  private String issuerName;
  private int routeId;
  private String taskDescription;

  /**
   * Station departures set this to -1, and station arrivals set routeId to -1 instead. Passing
   * entries fill in both ids.
   */
  private int arrivalRouteId;
  private String arrivalTaskDescription;
  private String dutyCode;
  /**
   * Starts at 0 for rows read from the database and stays 0 until updateTicketNumber runs.
   */
  private int ticketNumber;

  public Departure(int departureTimeOfDayInMinutes, int arrivalTimeOfDayInMinutes, int vehicleId, String vehicleCode,
      String driverName, String issuerName, int routeId, String taskDescription, int arrivalRouteId,
      String arrivalTaskDescription, String dutyCode, int ticketNumber) {
    super();
    this.departureTimeOfDayInMinutes = departureTimeOfDayInMinutes;
    this.arrivalTimeOfDayInMinutes = arrivalTimeOfDayInMinutes;
    this.vehicleId = vehicleId;
    this.vehicleCode = vehicleCode;
    this.driverName = driverName;
    this.issuerName = issuerName;
    this.routeId = routeId;
    this.taskDescription = taskDescription;
    this.arrivalRouteId = arrivalRouteId;
    this.arrivalTaskDescription = arrivalTaskDescription;
    this.dutyCode = dutyCode;
    this.ticketNumber = ticketNumber;
  }

  /**
   * Reads a departure row, so the route goes in routeId and the arrival side is blank.
   */
  private Departure(MyResultSetRowMap map) {
    this(map, false);
  }

  /**
   * Expects the column aliases of the task queries below. The end minute is realTimeOfDayInMinutes
   * + realDurationInMinutes, for example 480 + 95 = 575.
   */
  private Departure(MyResultSetRowMap map, boolean isArrival) {

    this.departureTimeOfDayInMinutes = map.getInt("realTimeOfDayInMinutes");
    this.arrivalTimeOfDayInMinutes = map.getInt("realEndTimeOfDayInMinutes");

    this.vehicleId = map.getInt("vehicleId");
    this.vehicleCode = map.getString("vehicleCode");
    this.driverName = map.getString("driverName");
    // The issuer id is kept as text, for example 42 becomes "42". No name lookup is done.
    this.issuerName = "" + map.getInt("issuerId");

    this.dutyCode = map.getString("code");
    this.ticketNumber = 0;

    // One query row fills either the departure side or the arrival side. The other side gets -1
    // and an empty description.
    if (isArrival) {
      this.routeId = -1;
      this.taskDescription = "";
      this.arrivalRouteId = map.getInt("routeId");
      this.arrivalTaskDescription = map.getString("description");
    }
    else {
      this.routeId = map.getInt("routeId");
      this.taskDescription = map.getString("description");
      this.arrivalRouteId = -1;
      this.arrivalTaskDescription = "";
    }
  }

  @Override
  public List<Object> getAsRow() {
    Vector<Object> row = new Vector<Object>();
    row.add(KtelUtil.formatTimeOfDayInMin(this.departureTimeOfDayInMinutes));
    row.add(this.vehicleCode + "-" + this.driverName);
    row.add(this.taskDescription);
    row.add(dutyCode);
    row.add("" + ticketNumber);
    return row;
  }

  /**
   * Ride tasks of the day's chosen duties that start strictly after minDepartureTime, on routes
   * whose first stop in route_to_point, lowest sortOrder, is stationPointId.
   */
  public static List<Departure> getDepartures(int stationPointId, MyDate date, int minDepartureTime)
      throws SQLException {
    MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

    List<Departure> departures;

    String subResultData = getDailyDutyIds(dsCommunicator, date);

    // With no duty ids, the IN clause would be empty and the SQL invalid, so the query is skipped.
    // A mutable ArrayList is still returned because getNormalAndPassingDepartures calls addAll on
    // it.
    if (subResultData.isEmpty()) {
      departures = new ArrayList<Departure>(0);
    }
    else {

      // The duty ids are spliced into the SQL text. The placeholders bind in order:
      // minDepartureTime first, then stationPointId.
      List<MyResultSetRowMap> result = dsCommunicator
          .select("SELECT t.realTimeOfDayInMinutes AS realTimeOfDayInMinutes,   (t.realTimeOfDayInMinutes+t.realDurationInMinutes) AS realEndTimeOfDayInMinutes,   v.id AS vehicleId, v.code AS vehicleCode, p.name AS driverName,   t.issuerId AS issuerId, t.routeId AS routeId,   t.description as description, d.code AS code  FROM daily_duty_task AS t, daily_duty AS d, vehicle as v, personnel as p  WHERE t.isRide=1 AND t.realTimeOfDayInMinutes>?  AND t.dailyDutyId=d.id AND d.vehicleId=v.id AND d.driverId=p.id  AND t.dailyDutyId IN   (" +
              subResultData +
              ")  AND t.routeId IN    (SELECT rp.routeId FROM route_to_point AS rp WHERE rp.pointId=? AND rp.sortOrder=(SELECT MIN(rp2.sortOrder) FROM route_to_point AS rp2 WHERE rp2.routeId=rp.routeId))  ORDER BY t.realTimeOfDayInMinutes ASC, t.routeId ASC",
              minDepartureTime, stationPointId);

      departures = new ArrayList<Departure>(result.size());
      for (MyResultSetRowMap row : result) {
        Departure d = new Departure(row);
        departures.add(d);
      }
    }

    return departures;

  }

  /**
   * Same as getDepartures except two things. The time filter uses the end time, start plus
   * duration. The route_to_point subquery matches the last stop, highest sortOrder, instead of
   * the first.
   */
  public static List<Departure> getArrivals(int stationPointId, MyDate date, int minArrivalTime) throws SQLException {
    MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

    List<Departure> arrivals;

    String subResultData = getDailyDutyIds(dsCommunicator, date);

    if (subResultData.isEmpty()) {
      arrivals = new ArrayList<Departure>(0);
    }
    else {

      // Rows are still ordered by start minute here. getNormalAndPassingArrivals re-sorts them by
      // arrival minute.
      List<MyResultSetRowMap> result = dsCommunicator
          .select("SELECT t.realTimeOfDayInMinutes AS realTimeOfDayInMinutes,   (t.realTimeOfDayInMinutes+t.realDurationInMinutes) AS realEndTimeOfDayInMinutes,   v.id AS vehicleId, v.code AS vehicleCode, p.name AS driverName,   t.issuerId AS issuerId, t.routeId AS routeId,   t.description as description, d.code AS code  FROM daily_duty_task AS t, daily_duty AS d, vehicle as v, personnel as p  WHERE t.isRide=1 AND (t.realTimeOfDayInMinutes+t.realDurationInMinutes)>?  AND t.dailyDutyId=d.id AND d.vehicleId=v.id AND d.driverId=p.id  AND t.dailyDutyId IN   (" +
              subResultData +
              ")  AND t.routeId IN    (SELECT rp.routeId FROM route_to_point AS rp WHERE rp.pointId=? AND rp.sortOrder=(SELECT MAX(rp2.sortOrder) FROM route_to_point AS rp2 WHERE rp2.routeId=rp.routeId))  ORDER BY t.realTimeOfDayInMinutes ASC, t.routeId ASC",
              minArrivalTime, stationPointId);

      arrivals = new ArrayList<Departure>(result.size());
      for (MyResultSetRowMap row : result) {
        // Marked as an arrival, so the route id and description go to arrivalRouteId and
        // arrivalTaskDescription.
        Departure a = new Departure(row, true);
        arrivals.add(a);
      }
    }
    return arrivals;
  }

  /**
   * Same query as getDepartures without the route_to_point filter, so it returns every ride of the
   * chosen duties. The filter is strict: with 0, a ride starting at minute 0 is left out.
   */
  public static List<Departure> getDeparturesFromAnywhere(MyDate date, int startTimeInMinutes) throws SQLException {

    MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

    String subResultData = getDailyDutyIds(dsCommunicator, date);
    List<Departure> departures;

    if (subResultData.isEmpty()) {
      departures = new ArrayList<Departure>(0);
    }
    else {

      List<MyResultSetRowMap> result = dsCommunicator
          .select("SELECT t.realTimeOfDayInMinutes AS realTimeOfDayInMinutes,   (t.realTimeOfDayInMinutes+t.realDurationInMinutes) AS realEndTimeOfDayInMinutes,   v.id AS vehicleId, v.code AS vehicleCode, p.name AS driverName,   t.issuerId AS issuerId, t.routeId AS routeId,   t.description as description, d.code AS code  FROM daily_duty_task AS t, daily_duty AS d, vehicle as v, personnel as p  WHERE t.isRide=1 AND t.realTimeOfDayInMinutes>?  AND t.dailyDutyId=d.id AND d.vehicleId=v.id AND d.driverId=p.id  AND t.dailyDutyId IN   (" +
              subResultData +
              ")  ORDER BY t.realTimeOfDayInMinutes ASC, t.routeId ASC",
              startTimeInMinutes);

      departures = new ArrayList<Departure>(result.size());
      for (MyResultSetRowMap row : result) {
        Departure d = new Departure(row);
        departures.add(d);
      }
    }

    return departures;

  }

  /**
   * Counts ticket rows with the same route and exact departure timestamp. For a passing entry,
   * routeId is the result route and the time is already shifted, so the count is for that route
   * and time. An empty result gives 0.
   */
  public void updateTicketNumber(MyDate date) throws SQLException {
    MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
    // The day of date at this departure minute, seconds zero. For example, 485 gives 08:05:00 on
    // that day.
    Date dateTime = date.getDateWithTime(departureTimeOfDayInMinutes);
    List<MyResultSetRowMap> result = dsCommunicator.select("SELECT count(id) AS n FROM `" +
        DbPdaTicket.defaultServerExtendedTableName + "` WHERE routeId=? AND timeDeparture=?", routeId,
        dateTime);

    int ticketBoughtNumber;

    if (result.size() > 0) {
      ticketBoughtNumber = result.get(0).getInt("n");
    }
    else {
      ticketBoughtNumber = 0;
    }
    this.ticketNumber = ticketBoughtNumber;
  }

  /**
   * Lists this departure's tickets grouped by destination stop, one [stop name, Integer count] row
   * per stop. Stops are ordered by s, the stop's lowest sortOrder on this route.
   */
  public List<List<Object>> getDepartureTicketList(MyDate date) throws SQLException {
    MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
    Date dateTime = date.getDateWithTime(departureTimeOfDayInMinutes);
    List<MyResultSetRowMap> result = dsCommunicator.select(
        "SELECT p.id AS pointId, p.name AS pointName, count(t.id) AS n, "
            + "(SELECT min(sortOrder) FROM route_to_point AS rp "
            + " WHERE rp.routeId=t.routeId AND rp.pointId=p.id) AS s " + "FROM `"
            + DbPdaTicket.defaultServerExtendedTableName + "` AS t, route_point AS p "
            + "WHERE t.destinationBusStopId=p.id AND t.routeId=? AND t.timeDeparture=? GROUP BY p.id " + "ORDER BY s ASC", routeId,
        dateTime);
    List<List<Object>> list = new Vector<List<Object>>(result.size());
    for (MyResultSetRowMap rowMap : result) {
      Vector<Object> row = new Vector<Object>(2);
      row.add(rowMap.getString("pointName"));
      row.add(Integer.valueOf(rowMap.getInt("n")));
      list.add(row);
    }
    return list;
  }

  public int getDepartureTimeOfDayInMinutes() {
    return departureTimeOfDayInMinutes;
  }

  public int getArrivalTimeOfDayInMinutes() {
    return arrivalTimeOfDayInMinutes;
  }

  public int getVehicleId() {
    return vehicleId;
  }

  public String getVehicleCode() {
    return vehicleCode;
  }

  public String getDriverName() {
    return driverName;
  }

  public String getIssuerName() {
    return issuerName;
  }

  public int getRouteId() {
    return routeId;
  }

  public int getArrivalRouteId() {
    return arrivalRouteId;
  }

  public String getDutyCode() {
    return dutyCode;
  }

  public int getTicketNumber() {
    return ticketNumber;
  }

  public String getTaskDescription() {
    return taskDescription;
  }

  public String getArrivalTaskDescription() {
    return arrivalTaskDescription;
  }

  /**
   * Loads all of the day's rides, keeps those whose route has a passing row at passingPointId, and
   * copies each kept ride under the result routes with both times shifted. Vehicle, driver,
   * issuer, duty code and ticket number are carried over.
   */
  private static List<Departure> getPassingDeparturesArrivals(int passingPointId, MyDate date, int minDepartureTime,
      int minArrivalTime) throws SQLException {
    // Starts from minute 0 because the shift is only known per route. The time limits are applied
    // after shifting.
    List<Departure> allDepartures = getDeparturesFromAnywhere(date, 0);
    Map<Integer, RoutePassing> routePassingMap = RoutePassing.getRoutePassingMap(passingPointId);
    List<Departure> departures = new ArrayList<Departure>();
    for (Departure d : allDepartures) {
      RoutePassing p = routePassingMap.get(Integer.valueOf(d.getRouteId()));
      if (p != null) {
        int shift = p.getTimeShiftInMin();
        // EXCEPTION: Route 10, passing through point 867 up to 08:00
        // gets a 90 min shift
        int t = d.getDepartureTimeOfDayInMinutes();
        if (p.getRouteId() == 10 && p.getPointId() == 867 && t <= 480) {
          shift = 90;
        }
        // EXCEPTION: Route 5036, passing through point 530 between 13:00-15:00
        if (p.getRouteId() == 5036 && p.getPointId() == 530 && t >= 780 && t <= 900) {
          shift = 90;
        }
        // Both ends move by the same shift. For example, a ride from 470 to 560 on route 10 at
        // point 867 gets shift 90 and becomes 560 to 650.
        int newDepartureTimeOfDayInMin = d.getDepartureTimeOfDayInMinutes() + shift;
        int newArrivalTimeOfDayInMin = d.getArrivalTimeOfDayInMinutes() + shift;

        // Both limits are strict. Callers pass 0 for the limit they don't use, so on that side the
        // shifted time only has to be above 0.
        if (newDepartureTimeOfDayInMin > minDepartureTime && newArrivalTimeOfDayInMin > minArrivalTime) {
          Departure newDeparture = new Departure(newDepartureTimeOfDayInMin, newArrivalTimeOfDayInMin,
              d.getVehicleId(), d.getVehicleCode(), d.getDriverName(), d.getIssuerName(), p.getResultRouteId(),
              p.getResultRouteDescription(), p.getResultArrivalRouteId(), p.getResultArrivalRouteDescription(),
              d.getDutyCode(), d.getTicketNumber());
          departures.add(newDeparture);
        }

      }
    }

    return departures;
  }

  /**
   * Station departures plus passing entries, both filtered by departure minute, then sorted with
   * departureComparator.
   */
  public static List<Departure> getNormalAndPassingDepartures(int pointId, MyDate date, int minDepartureTime)
      throws SQLException {
    // getDepartures always returns an ArrayList, which is why the passing entries can be appended
    // in place.
    List<Departure> departures = getDepartures(pointId, date, minDepartureTime);
    departures.addAll(getPassingDeparturesArrivals(pointId, date, minDepartureTime, 0));
    Collections.sort(departures, departureComparator);
    return departures;
  }

  /**
   * Like getNormalAndPassingDepartures, but filtered by arrival minute and sorted with
   * arrivalComparator.
   */
  public static List<Departure> getNormalAndPassingArrivals(int pointId, MyDate date, int minArrivalTime)
      throws SQLException {
    List<Departure> arrivals = getArrivals(pointId, date, minArrivalTime);
    arrivals.addAll(getPassingDeparturesArrivals(pointId, date, 0, minArrivalTime));
    Collections.sort(arrivals, arrivalComparator);
    return arrivals;
  }

  /**
   * Picks one duty per vehicle and driver pair for the date, from plan rows or change rows. The
   * change rows are preferred over plan rows. The result is a comma-separated id list
   * such as "12,15", or "" if none.
   */
  private static String getDailyDutyIds(MyDataSourceCommunicator dsCommunicator, MyDate date) throws SQLException {
    // Per date, keeps change rows, and keeps plan rows only when no change row exists for the same
    // vehicle and driver. The <=> operator makes NULL ids match each other. MIN(id) picks one row
    // per pair. For example, plan row 12 and change row 15 for one pair leave only 15.
    List<MyResultSetRowMap> subResult = dsCommunicator.select("SELECT MIN(id) AS id FROM " +
        "     daily_duty AS d " +
        "      WHERE date=? AND (isChange=1 OR (isOriginalPlan=1 AND NOT EXISTS " +
        "      (SELECT 1 FROM daily_duty AS c WHERE c.date=d.date AND c.vehicleId<=>d.vehicleId AND c.driverId<=>d.driverId AND c.isChange=1))) " +
        "   GROUP BY vehicleId, driverId", new java.sql.Date(date.getTime()));

    StringBuffer subResultData = new StringBuffer();

    for (MyResultSetRowMap r : subResult) {
      subResultData.append(r.getInt("id") + ",");
    }

    String s;

    if (subResultData.length() > 0) {
      // Removes the trailing comma left by the loop, turning "12,15," into "12,15".
      subResultData.deleteCharAt(subResultData.length() - 1);
      s = subResultData.toString();
    }
    else {
      s = "";
    }

    return s;
  }

  /**
   * Returns {message, platform} from the first announcement_departure row for the route. It
   * returns null when there is no row, when the trimmed message is empty (logged as a warning), or
   * on SQLException (logged as an error).
   */
  public static String[] getDepartureVisualMessageAndPlatform(int routeId) {
    String[] ss;
    try {
      MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
      List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `announcement_departure` WHERE routeId=?", routeId);
      if (result.isEmpty()) {
        ss = null;
      }
      else {
        // Only the visualMsg_el column is read as the message. The platform is trimmed but may be
        // empty.
        String message = result.get(0).getString("visualMsg_el").trim();
        String platform = result.get(0).getString("platform").trim();
        if (message.isEmpty()) {
          MyLogger.getDefaultLogger().warning("Departure visual message for route with id:" + routeId + " is empty.",
              null,
              false);
          ss = null;
        }
        else {
          ss = new String[] { message, platform };
        }
      }
    } catch (SQLException e) {
      MyLogger.getDefaultLogger().error("Error connecting to db.", e, false);
      ss = null;
    }

    return ss;
  }

  /**
   * Same as getDepartureVisualMessageAndPlatform, but reads announcement_arrival.
   */
  public static String[] getArrivalVisualMessageAndPlatform(int routeId) {
    String[] ss;
    try {
      MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
      List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `announcement_arrival` WHERE routeId=?", routeId);
      if (result.isEmpty()) {
        ss = null;
      }
      else {
        String message = result.get(0).getString("visualMsg_el").trim();
        String platform = result.get(0).getString("platform").trim();
        if (message.isEmpty()) {
          MyLogger.getDefaultLogger().warning("Arrival visual message for route with id:" + routeId + " is empty.",
              null, false);
          ss = null;
        }
        else {
          ss = new String[] { message, platform };
        }
      }
    } catch (SQLException e) {
      MyLogger.getDefaultLogger().error("Error connecting to db.", e, false);
      ss = null;
    }
    return ss;
  }

}
