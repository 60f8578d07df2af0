/*
 * Builds zipped KML documents (KMZ) for a map viewer from database tables: route points and
 * routes, GPS tracks of chosen vehicles over a time range, the latest position of each vehicle
 * with an optional short tail, and announcement areas. Each public export method follows the same
 * pattern: it opens a ZipOutputStream on the caller's stream, adds one .kml entry, writes XML text
 * through a UTF-8 PrintWriter while iterating query results from the communicator, then closes the
 * writer and checks its error flag. The track and latest-position exports share the styles in
 * STYLE_MAPS_KML. Point buffers track fixes so addPoint can write them after the track line.
 */
package gr.cyralix.ktel.common.util;

import gr.cyralix.ktel.common.dataobjects.carpc.VehicleGpsCoords;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

/**
 * Holds only static members. No state is shared between calls apart from the constants.
 */
public class KmlExportUtil {

	/**
	 * A latest fix older than this, in milliseconds, is drawn with the vehicle_point_old style.
	 */
	private static final long LONG_TIME_WITHOUT_LATEST_COORDS = 1000 * 60 * 30; // 30 min
	
	/**
	 * A latest fix older than this is drawn with the vehicle_point_too_old style. It is checked
	 * before LONG_TIME_WITHOUT_LATEST_COORDS, so it takes precedence.
	 */
	private static final long TOO_LONG_TIME_WITHOUT_LATEST_COORDS = 1000 * 60 * 360; // 360 min
	
	/**
	 * A fix with a speed below this value, in km/h, gets the stopped style. A fix at exactly 10
	 * km/h counts as moving.
	 */
	private static final int MINIMUM_CONSIDERED_MOVING_SPEED = 10;
	
	/**
	 * A gap between consecutive fixes longer than this ends the current track segment in
	 * exportCoords and starts a new folder.
	 */
	private static final long MAXIMUM_TIME_WITHOUT_COORDS = 1000*60*5; // 5 min

	/**
	 * Only fixes taken within this window before the current time are queried for the tails.
	 */
	private static final long TAIL_TIME_IN_MILLIS = 1000 * 60 * 30; // 30 min

	/**
	 * This is the most fixes drawn in a single vehicle's tail.
	 */
	private static final int TAIL_COORDS_MAX_NUMBER = 20;

	/**
	 * A tail stops at the first fix farther than this from the vehicle's newest fix. The value is
	 * compared with the result of distanceInMeters.
	 */
	private static final int TAIL_MAX_DISTANCE = 3000;

	/**
	 * Style definitions are written once per document, and placemarks refer to them as "#id". Each
	 * StyleMap pairs a normal style with a highlight style that has a larger icon scale. KML
	 * colors are in aabbggrr order, so ffff0000 is blue.
	 */
	private static final String STYLE_MAPS_KML = 
		"<StyleMap id='vehicle_point_moving'>" +
		"<Pair><key>normal</key><styleUrl>#sn_shaded_dot_blue</styleUrl></Pair>" + 
		"<Pair><key>highlight</key><styleUrl>#sh_shaded_dot_blue</styleUrl></Pair>" + 
		"</StyleMap>" + 
		"<Style id='sn_shaded_dot_blue'><IconStyle><color>ffff0000</color><scale>0.4</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"<Style id='sh_shaded_dot_blue'><IconStyle><color>ffff0000</color><scale>0.5</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"" + 
		"<StyleMap id='vehicle_point_stopped'><Pair><key>normal</key><styleUrl>#sn_shaded_dot_red</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#sh_shaded_dot_red</styleUrl></Pair></StyleMap>" + 
		"<Style id='sn_shaded_dot_red'><IconStyle><color>ff0000ff</color><scale>0.4</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"<Style id='sh_shaded_dot_red'><IconStyle><color>ff0000ff</color><scale>0.5</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"" + 
		"<StyleMap id='vehicle_point_new'><Pair><key>normal</key><styleUrl>#sn_shaded_dot_green</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#sh_shaded_dot_green</styleUrl></Pair></StyleMap>" + 
		"<Style id='sn_shaded_dot_green'><IconStyle><color>ff00ff00</color><scale>0.6</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"<Style id='sh_shaded_dot_green'><IconStyle><color>ff00ff00</color><scale>0.7</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"" + 
		"<StyleMap id='vehicle_point_old'><Pair><key>normal</key><styleUrl>#sn_shaded_dot_grey</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#sh_shaded_dot_grey</styleUrl></Pair></StyleMap>" + 
		"<Style id='sn_shaded_dot_grey'><IconStyle><color>ff008080</color><scale>0.6</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"<Style id='sh_shaded_dot_grey'><IconStyle><color>ff008080</color><scale>0.7</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"" + 
		"<StyleMap id='vehicle_point_too_old'><Pair><key>normal</key><styleUrl>#sn_shaded_dot_black</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#sh_shaded_dot_black</styleUrl></Pair></StyleMap>" + 
		"<Style id='sn_shaded_dot_black'><IconStyle><color>ff102020</color><scale>0.6</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"<Style id='sh_shaded_dot_black'><IconStyle><color>ff102020</color><scale>0.7</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png</href></Icon></IconStyle><ListStyle></ListStyle></Style>" + 
		"" + 
		"<Style id='vehicle_line'><LineStyle><color>ffff5050</color><width>3</width></LineStyle></Style>" + 
		"" +
		"<Style id='check-hide-children'><ListStyle><listItemType>checkHideChildren</listItemType></ListStyle></Style>";
	
	/**
	 * The private constructor keeps this utility class from being instantiated.
	 */
	private KmlExportUtil() {
		
	}

	/**
	 * Writes two separate archives: route_point.kml to pointOut and route.kml to routeOut. The
	 * first archive is fully closed and checked before the second is started. If the first write
	 * fails, an IOException is thrown and routeOut is never touched.
	 */
	public static void exportRoutePoints(MyDataSourceCommunicator communicator, OutputStream pointOut, OutputStream routeOut) throws IOException, SQLException {
		ZipOutputStream zipOut = null;
		PrintWriter writer = null;
		try {
			zipOut = new ZipOutputStream(pointOut);
			// The entry must be opened with putNextEntry before any bytes are written, or
			// ZipOutputStream has nowhere to put them.
			ZipEntry zipEntry = new ZipEntry("route_point.kml");
			zipOut.putNextEntry(zipEntry);
			// PrintWriter never throws on write failures. It only sets a flag, which checkError
			// reads after closing.
			writer = new PrintWriter(new OutputStreamWriter(zipOut, "UTF-8"));
			
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.2\"><Document> <name>route_point.kmz</name>");
			
			// Makes three passes, one folder per flag combination. A point with both isStop and
			// isNode false matches none of the three and appears in no folder.
			for (int i = 0; i < 3; i++) {
				String folderName;
				boolean isStopRequest;
				boolean isNodeRequest;
				switch (i) {
					case 0:
						folderName = "only stop";
						isStopRequest = true;
						isNodeRequest = false;
						break;
					case 1:
						folderName = "stop and node";
						isStopRequest = true;
						isNodeRequest = true;
						break;
					case 2:
						folderName = "only node";
						isStopRequest = false;
						isNodeRequest = true;
						break;
					default:
						throw new RuntimeException("bummer...");
				}
				
				// The same full query runs again on each pass, and the folder's rows are then
				// picked out in memory.
				List<MyResultSetRowMap> result = communicator.select("select * from route_point order by name");
				writer.println("<Folder> <name>"+folderName+"</name>");
				for (MyResultSetRowMap row : result) {
					boolean isStop = row.getBoolean("isStop");
					boolean isNode = row.getBoolean("isNode");
					// Both flags must equal the pass's flags exactly, so each point lands in
					// exactly one of the three folders.
					if (isStopRequest != isStop || isNodeRequest != isNode ) {
						continue;
					}
					boolean isNodeAndStop;
					if (isNode && isStop) {
						isNodeAndStop = true;
					} else {
						isNodeAndStop = false;
					}
					// The label is "id.name", and points that are both a stop and a node get a
					// trailing "*". For example, id 7 named "A&B" becomes "7.A&amp;B*".
					String name = row.getInt("id")+"."+escapeXml(row.getString("name")) + (isNodeAndStop ? "*":"");
					float lat = (float)row.getDouble("lat");
					float lon = (float)row.getDouble("lon");
					
					writer.println("<Placemark> <name>"+name+"</name> <Point> <coordinates>");
					// KML coordinates are ordered longitude, latitude, altitude, so lon comes
					// first here.
					writer.println(""+lon+","+lat+",0");
					writer.println("</coordinates> </Point> </Placemark>");
				}
				writer.println("</Folder>");
			}
			
			writer.println("</Document></kml>");
			writer.flush();
		} finally {
			// Closing the writer also closes the zip stream beneath it. That finishes the archive
			// and closes the caller's stream.
			try { writer.close(); } catch (Exception e) {}
			try { zipOut.closeEntry(); } catch (Exception e) {}
		}

		
		// Any write error recorded by the writer is turned into an IOException here. This happens
		// after closing, so a partly written archive is still closed first.
		if (writer.checkError()) {
			throw new IOException("Error while writing route_point.kmz");
		}
		zipOut = null;
		writer = null;
		try {
			zipOut = new ZipOutputStream(routeOut);
			ZipEntry zipEntry = new ZipEntry("route.kml");
			zipOut.putNextEntry(zipEntry);
			writer = new PrintWriter(new OutputStreamWriter(zipOut, "UTF-8"));
			
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.2\"><Document> <name>route.kmz</name>");
			
			List<MyResultSetRowMap> routes = communicator.select("select * from route order by name");
			writer.println("<Folder> <name>routes</name>");
			for (MyResultSetRowMap route : routes) {
				int routeId = route.getInt("id");
				// The route name is not passed through escapeXml. Any '&' is replaced with '*'
				// before the name is put into the XML.
				String routeName = route.getString("name").replace('&', '*');
				
				// Each route becomes one LineString. Its vertices come from route_to_point joined
				// with route_point, ordered by sortOrder.
				writer.println("<Placemark> <name>"+routeName+"</name><LineString><tessellate>1</tessellate><coordinates>");
				
				List<MyResultSetRowMap> rows = communicator.select("select * from route_to_point rp, route_point p where rp.routeId=? and rp.pointId=p.id order by sortOrder", routeId);
				for (MyResultSetRowMap row : rows) {
					float lat = (float)row.getDouble("lat");
					float lon = (float)row.getDouble("lon");
					writer.println(""+lon+","+lat+",0");
				}
				
				writer.println("</coordinates></LineString></Placemark>");
			}
			writer.println("</Folder>");
			
			writer.println("</Document></kml>");
			writer.flush();
		} finally {
			try { writer.close(); } catch (Exception e) {}
			try { zipOut.closeEntry(); } catch (Exception e) {}
		}
		if (writer.checkError()) {
			throw new IOException("Error while writing route.kmz");
		}

	}
	
	/**
	 * For each id in vehicleIds, writes a vehicle folder containing one subfolder per continuous
	 * track segment between from and to. Both bounds are exclusive. Each segment holds a line
	 * placemark followed by one timed placemark per fix. An empty vehicleIds array gives a
	 * document containing only the styles.
	 */
	public static void exportCoords(MyDataSourceCommunicator communicator, OutputStream coordsOut, int[] vehicleIds, Date from, Date to) throws IOException, SQLException {
		ZipOutputStream zipOut = null;
		PrintWriter writer = null;
		try {
			zipOut = new ZipOutputStream(coordsOut);
			ZipEntry zipEntry = new ZipEntry("coords.kml");
			zipOut.putNextEntry(zipEntry);
			writer = new PrintWriter(new OutputStreamWriter(zipOut, "UTF-8"));
			
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.2\"><Document> <name>coords.kmz</name>");
			
			writer.println(STYLE_MAPS_KML);
			
			for (int vehicleId : vehicleIds) {
				List<MyResultSetRowMap> result = communicator.select("select * from vehicle where id=? LIMIT 1", vehicleId);
				final String vehicleCode;
				// If no vehicle row matches the id, the folder is named "*id*" instead of the
				// vehicle code.
				if (result.isEmpty()) {
					vehicleCode = "*" + vehicleId + "*";
				} else {
					final MyResultSetRowMap row = result.get(0);
					vehicleCode = row.getString("code");
				}
				
				writer.println("<Folder> <name>" + vehicleCode + "</name>");
				
				// Only rows with valid=1 are returned. They are grouped by timeTaken so that each
				// timestamp yields one row, and are sorted in time order, which the gap check
				// below relies on.
				result = communicator.select("select * from vehicle_gpscoords where valid=1 and vehicleId=? and timeTaken>? and timeTaken<? group by timeTaken order by timeTaken", vehicleId, new Timestamp(from.getTime()), new Timestamp(to.getTime()));

				// The first segment's folder is opened before any row is read. A vehicle with no
				// fixes still gets an empty segment folder named after the start of the range.
				writer.println("<Folder> <name>" + KtelJseUtil.formatShortDateTime(from) + "</name>");
				writer.println("<styleUrl>#check-hide-children</styleUrl>");
				writer.println("<Placemark> <name>" + KtelJseUtil.formatShortDateTime(from) + "</name><styleUrl>#vehicle_line</styleUrl><LineString><tessellate>1</tessellate><coordinates>");

				Date previousTimeTaken = null;
				// Fixes are buffered here, because their point placemarks can only be written
				// after the segment's coordinates element and line placemark are closed.
				List<Point> points = new Vector<Point>();

				for (MyResultSetRowMap row : result) {
					final Date time = (Date)row.getDate("timeTaken");
					final int speed = row.getInt("speedInKmh");
					final float lat = (float)row.getDouble("lat");
					final float lon = (float)row.getDouble("lon");
					// For example, with fixes at 10:00, 10:03 and 10:10, the 7-minute gap before
					// 10:10 exceeds 5 minutes. The first two fixes then form one segment, and a
					// new folder named after 10:10 starts.
					Date currentTimeTaken = time;
					
					// a long gap between coordinates starts a new track folder
					if (previousTimeTaken != null && currentTimeTaken.getTime() - previousTimeTaken.getTime() > MAXIMUM_TIME_WITHOUT_COORDS) {
						// Closes the current line, writes the buffered fixes as point placemarks,
						// then opens the next segment's folder and line. The new line begins with
						// the fix that triggered the split.
						writer.println("</coordinates></LineString></Placemark>");
						for (int i = 0; i < points.size(); i++) {
							Point p = points.get(i);
							Point previousPoint;
							if (i > 0) {
								previousPoint = points.get(i-1);
							} else {
								previousPoint = null;
							}
							addPoint(p, previousPoint, writer);
						}
						// The buffer is cleared so the next segment's first fix gets no previous
						// point, and its time span does not reach back across the gap.
						points.clear();
						writer.println("</Folder>");
						writer.println("<Folder> <name>" + KtelJseUtil.formatShortDateTime(currentTimeTaken) + "</name>");
						writer.println("<styleUrl>#check-hide-children</styleUrl>");
						writer.println("<Placemark> <name>" + KtelJseUtil.formatShortDateTime(currentTimeTaken) + "</name><styleUrl>#vehicle_line</styleUrl><LineString><tessellate>1</tessellate><coordinates>");
					}
					
					previousTimeTaken = currentTimeTaken;
					// Every fix goes both into the buffer and directly into the open line, in the
					// same order.
					points.add(new Point(vehicleCode, time, speed, lat, lon));
					
					writer.println(""+lon+","+lat+",0");
				}
				// Closes the last segment. It runs even when no rows came back, so the folders
				// opened above are always balanced.
				writer.println("</coordinates></LineString></Placemark>");
				for (int i = 0; i < points.size(); i++) {
					Point p = points.get(i);
					Point previousPoint;
					if (i > 0) {
						previousPoint = points.get(i-1);
					} else {
						previousPoint = null;
					}
					addPoint(p, previousPoint, writer);
				}
				points.clear();
				writer.println("</Folder>");
				
				writer.println("</Folder>");
			}
			
			writer.println("</Document></kml>");
			writer.flush();
		} finally {
			try { writer.close(); } catch (Exception e) {}
			try { zipOut.closeEntry(); } catch (Exception e) {}
		}
		if (writer.checkError()) {
			throw new IOException("Error while writing coords.kmz");
		}
	}
	
	/**
	 * Writes one fix as a point placemark whose TimeSpan runs from the previous fix's time to this
	 * fix's time. With a null previousPoint, the fix's own time is used for both ends, giving a
	 * zero-length span. The style is chosen by comparing speed with
	 * MINIMUM_CONSIDERED_MOVING_SPEED.
	 */
	private static void addPoint(Point p, Point previousPoint, PrintWriter out) {
		out.println("<Placemark>");
		if (previousPoint == null) {
			previousPoint = p;
		}
		out.println("<TimeSpan><begin>"+KtelJseUtil.formatKmlDateTime(previousPoint.time)+"</begin>");
		out.println("<end>"+KtelJseUtil.formatKmlDateTime(p.time)+"</end></TimeSpan>");
		if (p.speed < MINIMUM_CONSIDERED_MOVING_SPEED) {
			out.println("<styleUrl>#vehicle_point_stopped</styleUrl>");
		} else {
			out.println("<styleUrl>#vehicle_point_moving</styleUrl>");
		}
		out.println("<description>"+p.vehicleCode+"\n"+KtelJseUtil.formatShortDateTime(p.time)+"\n"+p.speed+" km/h</description>");
		out.println("<Point><coordinates>"+p.lon+","+p.lat+",0</coordinates></Point>");
		out.println("</Placemark>");
	}
	
	/**
	 * Writes one folder, named after the current time, with a placemark for each row of
	 * vehicle_gpscoords_latest_valid. When showTail is set, it also adds a tail line per vehicle
	 * covering the last 30 minutes. The NetworkLinkControl expiry is written only when
	 * expirationDate is not null.
	 */
	public static void exportLatestCoords(MyDataSourceCommunicator communicator, boolean showTail, Date expirationDate, OutputStream latestCoordsOut) throws IOException, SQLException {
		ZipOutputStream zipOut = null;
		PrintWriter writer = null;
		try {
			zipOut = new ZipOutputStream(latestCoordsOut);
			ZipEntry zipEntry = new ZipEntry("latest_coords.kml");
			zipOut.putNextEntry(zipEntry);
			writer = new PrintWriter(new OutputStreamWriter(zipOut, "UTF-8"));
			
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.2\">");
			
			if (expirationDate != null) {
				writer.println("<NetworkLinkControl><expires>" + KtelJseUtil.formatKmlDateTime(expirationDate) + "</expires></NetworkLinkControl>");
			}
			writer.println("<Document><name>latest_coords.kmz</name>");
			
			writer.println(STYLE_MAPS_KML);

			
			// A single timestamp is used both for the folder name and for every age comparison, so
			// all vehicles are judged against the same moment.
			final Date currentTime = new Date();
			
			writer.println("<Folder> <name>" + KtelJseUtil.formatShortDateTime(currentTime) + "</name>");

			List<MyResultSetRowMap> latestCoordResult = communicator.select("select c.*, v.code as vehicleCode from vehicle_gpscoords_latest_valid c, vehicle v where c.vehicleId=v.id order by vehicleId");
			for (MyResultSetRowMap row : latestCoordResult) {
				String vehicleCode = row.getString("vehicleCode");
				Date time = (Date)row.getDate("timeTaken");
				int speed = row.getInt("speedInKmh");
				float lat = (float)row.getDouble("lat");
				float lon = (float)row.getDouble("lon");
				
				writer.println("<Placemark>");
				// The age is the current time minus the fix time. For example, a fix 45 minutes
				// old exceeds 30 minutes but not 360 minutes, so it gets vehicle_point_old.
				if (currentTime.getTime() - time.getTime() > TOO_LONG_TIME_WITHOUT_LATEST_COORDS) {
					writer.println("<styleUrl>#vehicle_point_too_old</styleUrl>");
				} else if (currentTime.getTime() - time.getTime() > LONG_TIME_WITHOUT_LATEST_COORDS) {
					writer.println("<styleUrl>#vehicle_point_old</styleUrl>");
				} else {
					writer.println("<styleUrl>#vehicle_point_new</styleUrl>");
				}
				writer.println("<name>" + vehicleCode + "</name>");
				writer.println("<description>" + vehicleCode + "\n" + KtelJseUtil.formatShortDateTime(time) + "\n" + speed + " km/h</description>");
				writer.println("<Point><coordinates>"+lon+","+lat+",0</coordinates></Point>");
				writer.println("</Placemark>");
				
			}
			
			if (showTail) {
				final Date tailStartTime = new Date(currentTime.getTime() - TAIL_TIME_IN_MILLIS);
				// Rows are sorted by vehicle and then newest first. The grouping below needs each
				// vehicle's rows to be contiguous, and each tail starts from the newest fix.
				final List<MyResultSetRowMap> tailResult = communicator.select("" +
						"SELECT " +
						"v.id vehicleId, v.code vehicleCode, c.lat lat, c.lon lon " +
						"FROM " +
						"vehicle_gpscoords c, vehicle v " +
						"WHERE " +
						"c.valid=1 AND v.id=c.vehicleId AND " +
						"c.timeTaken>? " +
						"" +
						"ORDER BY c.vehicleId ASC, c.timeTaken DESC" +
						"",
						tailStartTime);
				
				int tailResultIndex = 0;
				while (true) {
					// Returns the next vehicle's block of rows and the index just past it. A null
					// list means every row has been consumed.
					Object[] coordsResult = getSingleVehicleCoords(tailResult, tailResultIndex);
					List<MyResultSetRowMap> singleVehicleTailResult = (List)coordsResult[0];
					tailResultIndex = (Integer)coordsResult[1];
					if (singleVehicleTailResult == null) {
						break;
					}
					
					// Any list that is not null holds at least one row, because the grouping
					// always includes the row at the starting index.
					final MyResultSetRowMap firstRow = singleVehicleTailResult.get(0);
					final String vehicleCode = firstRow.getString("vehicleCode");
					
					// A coordinates object is built only to measure distances from the vehicle's
					// newest position. Its remaining constructor arguments are filler values.
					VehicleGpsCoords firstCoords = new VehicleGpsCoords(0, true, (float)firstRow.getDouble("lat"), (float)firstRow.getDouble("lon"), new Date(), new Date(), 0, 0, 0, 0, 0);
					
					writer.println("<Placemark><name>" + vehicleCode + " tail</name><styleUrl>#vehicle_line</styleUrl>");
					writer.println("<LineString><tessellate>1</tessellate><coordinates>");
					
					tail:
					for (int i = 0; i < singleVehicleTailResult.size(); i++) {
						// Rows after the first 20 are skipped.
						if (i >= TAIL_COORDS_MAX_NUMBER) {
							break tail;
						}
						MyResultSetRowMap row = singleVehicleTailResult.get(i);
						float lat = (float)row.getDouble("lat");
						float lon = (float)row.getDouble("lon");
						
						// The first fix beyond 3000 from the newest position ends the tail. Fixes
						// after it are not drawn, even if they lie closer again.
						if (firstCoords.distanceInMeters(lat, lon) > TAIL_MAX_DISTANCE) {
							break tail;
						}
						
						writer.println("" + lon + "," + lat + ",0 ");
					}
					writer.println("</coordinates></LineString>");
					writer.println("</Placemark>");
				}
			}
			
			writer.println("</Folder>");
			writer.println("</Document></kml>");
			writer.flush();
		} finally {
			try { writer.close(); } catch (Exception e) {}
			try { zipOut.closeEntry(); } catch (Exception e) {}
		}
		if (writer.checkError()) {
			throw new IOException("Error while writing latest_coords.kmz");
		}
	}

	/**
	 * Uses assumption that results are ordered by vehicleId
	 */
	private static Object[] getSingleVehicleCoords(List<MyResultSetRowMap> result, int resultIndex) {

		// Collects the run of rows starting at resultIndex that share that row's vehicleId. The
		// result is an array of the list and the index of the first row not taken. When
		// resultIndex is at or past the end, the array holds null and the unchanged index.
		if (resultIndex < result.size()) {
			
			final int vehicleId = result.get(resultIndex).getInt("vehicleId");
			
			List<MyResultSetRowMap> singleVehicleResult = new Vector<MyResultSetRowMap>();
			int newResultIndex = resultIndex;

			while (newResultIndex < result.size()) {
				MyResultSetRowMap row = result.get(newResultIndex);
				if (row.getInt("vehicleId") == vehicleId) {
					singleVehicleResult.add(row);
				} else {
					// The loop stops at the first different vehicleId. If rows of one vehicle were
					// not adjacent, they would come back as separate groups.
					break;
				}
				newResultIndex++;
			}
			return new Object[]{singleVehicleResult, newResultIndex};
		}
		
		return new Object[]{null, resultIndex};
	}
	
	/**
	 * For each announcement row, writes a point placemark labeled with id, name, radius and time
	 * span, plus a closed-looking line that traces a circle of the announcement's radius around
	 * the point.
	 */
	public static void exportAnnouncements(MyDataSourceCommunicator communicator, OutputStream announcementOut) throws IOException, SQLException {

		ZipOutputStream zipOut = null;
		PrintWriter writer = null;
		try {
			zipOut = new ZipOutputStream(announcementOut);
			ZipEntry zipEntry = new ZipEntry("announcements.kml");
			zipOut.putNextEntry(zipEntry);
			writer = new PrintWriter(new OutputStreamWriter(zipOut, "UTF-8"));
			
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.2\"><Document> <name>announcement.kmz</name>");
			
			List<MyResultSetRowMap> result = communicator.select("select * from announcement order by name");
			writer.println("<Folder> <name>announcements</name>");
			for (MyResultSetRowMap row : result) {
				int id = row.getInt("id");
				String name = row.getString("name");
				int distanceInMeters = row.getInt("distanceInMeters");
				int maxSpanInMinutes = row.getInt("maxSpanInMinutes");
				float lat = (float)row.getDouble("lat");
				float lon = (float)row.getDouble("lon");
				
				// For example, id 3 named "Stop" with 200 m and 15 min gives "3.Stop (200 m, 15
				// min)".
				final String placemarkName = id+"."+escapeXml(name) + " ("+distanceInMeters+" m, "+maxSpanInMinutes+" min)";
				writer.println("<Placemark> <name>"+placemarkName+"</name> <Point> <coordinates>");
				writer.println(""+lon+","+lat+",0");
				writer.println("</coordinates> </Point> </Placemark>");
				
				writer.println("<Placemark> <name>"+placemarkName+"</name><LineString><tessellate>1</tessellate><coordinates>");
				
				// approximate circle of the announcement radius, converting meters to degrees
				float latR = distanceInMeters / (float)110932; 
				float lonR = distanceInMeters / (float)91481; 
				// Theta steps by pi/12, so a vertex is placed every 15 degrees. Sine offsets the
				// latitude and cosine offsets the longitude, each scaled by its own radius in
				// degrees.
				for (float theta = 0; theta <= 2*Math.PI; theta+=(Math.PI / 12.0)) {
					float cLat = lat + ((float)Math.sin(theta)) * latR;
					float cLon = lon + ((float)Math.cos(theta)) * lonR; 
					writer.println(""+cLon+","+cLat+",0");
				}
				writer.println("</coordinates></LineString></Placemark>");
			}
			writer.println("</Folder>");
			
			writer.println("</Document></kml>");
			writer.flush();
		} finally {
			try { writer.close(); } catch (Exception e) {}
			try { zipOut.closeEntry(); } catch (Exception e) {}
		}
		if (writer.checkError()) {
			throw new IOException("Error while writing announcement.kmz");
		}
	}
	
	/**
	 * A null input is returned as null. '&' is replaced first so that the '&' characters inside
	 * the inserted "&lt;" and "&gt;" are not escaped a second time.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Holds one buffered fix of a track segment, so that exportCoords can pass it and the fix
	 * before it to addPoint once the segment ends.
	 */
	private static class Point {
		
		public String vehicleCode;
		public Date time;
		public int speed;
		public float lat;
		public float lon;
		
		public Point(String vehicleCode, Date time, int speed, float lat, float lon) {
			super();
			this.vehicleCode = vehicleCode;
			this.time = time;
			this.speed = speed;
			this.lat = lat;
			this.lon = lon;
		}
		
	}
}
