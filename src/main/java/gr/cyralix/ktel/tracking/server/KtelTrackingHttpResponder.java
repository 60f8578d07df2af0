/*
 * Answers HTTP requests on the single path /tracking with KMZ exports of vehicle positions. The
 * caller's id, or its IP address when no id is given, is mapped by a shared key map to a numbered
 * file under the results directory. action=query writes one day's export to that file and can
 * return it at once. action=result later streams that stored file. latestcoords, which is also the
 * default when no action is given, builds the newest positions in memory without using the disk.
 * The constructor deletes the directory's files, so each server run starts with no stored results.
 */
package gr.cyralix.ktel.tracking.server;

import gr.cyralix.ktel.common.util.InitialServices;
import gr.cyralix.ktel.common.util.KmlExportUtil;
import gr.cyralix.ktel.common.util.MyLogger;
import gr.cyralix.ktel.tracking.server.http.HttpResponder;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;

public class KtelTrackingHttpResponder implements HttpResponder {
  
  /**
   * Milliseconds (20 seconds) added to the current time to form the expiration date passed with
   * the latest-coordinates export.
   */
  private static final long LATEST_COORDS_EXPIRATION_PERIOD = 20000;
  
  private String resultsPath;
  /**
   * Returns the same key for repeated requests with the same id, so a result request finds the
   * file its earlier query wrote.
   */
  private KtelTrackingKeyMap keyMap;
  private MyDataSourceCommunicator communicator;
  
  /**
   * Throws IOException when the path is not a directory; only plain files inside are deleted, and
   * subdirectories stay.
   */
  public KtelTrackingHttpResponder(String resultsPath) throws SQLException, IOException {
    this.resultsPath = resultsPath;
    File d = new File(resultsPath);
    if (!d.isDirectory())
      throw new IOException("results path is not a directory");
    for (File f: d.listFiles())
      if (f.isFile())
        f.delete();
    keyMap = new KtelTrackingKeyMap();
    communicator = MyDataSourceCommunicatorSingleton.getCommunicator();
  }
  
  public HttpResponse respond(InetAddress remoteAddress, String uri, String method, 
      Properties headers, Properties parameters) {
    
    HttpResponse response;
    
    // The path is matched ignoring case only, so any other path, even with a trailing slash, gets
    // 404.
    if (!uri.equalsIgnoreCase("/tracking"))
      response = new HttpResponse("404 Not Found", "text/plain", "wrong request");
    
    else {
      
      // A missing, blank or "0" id falls back to the client's address, so such clients on one
      // address share one result file.
      String id = parameters.getProperty("id", "").trim();
      if (id.length() == 0 || id.equals("0"))
        id = remoteAddress.getHostAddress();
      
      if (parameters.getProperty("action", "").equalsIgnoreCase("query")) {
        // A missing vehicles parameter yields the single id 0, and an unparsable entry becomes 0
        // instead of failing the request, e.g. "12, x,7" gives [12, 0, 7].
        String[] ids = parameters.getProperty("vehicles", "0").split(",");
        int[] vehicleIds = new int[ids.length];
        for (int i=0; i<ids.length; i++)
          try {
            vehicleIds[i] = Integer.parseInt(ids[i].trim());
          } catch (NumberFormatException e) {
            vehicleIds[i] = 0;
            MyLogger.getDefaultLogger().warning("vehicle id not recognized: ["+ids[i]+"]", null, false);
          }
        Calendar from;
        try {
          // A missing or non-numeric year, month or day falls back to the current date, only
          // logged as a warning.
          from = parseDate(parameters);
        } catch (IOException e) {
          from = Calendar.getInstance(InitialServices.greekTimeZone, InitialServices.greekLocale);
          MyLogger.getDefaultLogger().warning("date given not recognized", null, false);
        }
        // the exported day runs from 04:00 for 24 hours
        from.set(Calendar.HOUR_OF_DAY, 4);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // 24 hours in ms is 86,400,000, which fits in an int; the window ends 24 hours after 04:00
        // of the chosen day.
        int durationInMillis = 24*60*60*1000;
        OutputStream out = null;
        try {
          // The file name comes from the id's key, so a new query for the same id overwrites its
          // previous result.
          out = new FileOutputStream(resultsPath+"/"+keyMap.getKeyForId(id)+".kmz");
          KmlExportUtil.exportCoords(communicator, out, vehicleIds, from.getTime(), new Date(from.getTimeInMillis()+durationInMillis));
        } catch (Exception e) {
          // The partial file is closed and deleted so a later result request answers "must query
          // first" instead of serving a broken archive; the finally block closes again, and the
          // empty catch absorbs that.
          if (out != null)
            try {
              out.close();
            } catch (Exception e2) {}
          new File(resultsPath+"/"+keyMap.getKeyForId(id)+".kmz").delete();
          MyLogger.getDefaultLogger().error("Error exporting coords", e, false);
          response = new HttpResponse("500 Internal Server Error", "text/plain", "oops...");
          return response;
        } finally {
          if (out != null)
            try {
              out.close();
            } catch (Exception e) {}
        }
        
        // With reply=kml the freshly written file is the response body; otherwise the client only
        // gets "done" and must fetch it with action=result.
        if (parameters.getProperty("reply", "").equalsIgnoreCase("kml")) {
          try {
            response = new HttpResponse("200 OK", "application/vnd.google-earth.kmz", 
                new FileInputStream(resultsPath+"/"+keyMap.getKeyForId(id)+".kmz"));
          } catch (IOException e) {
            MyLogger.getDefaultLogger().error("Error reading result", e, false);
            response = new HttpResponse("500 Internal Server Error", "text/plain", "oops...");
          }
          return response;
        }
        
        response = new HttpResponse("200 OK", "text/plain", "done");
        return response;
      }
      
      else if (parameters.getProperty("action", "").equalsIgnoreCase("result")) {
        try {
          File file = new File(resultsPath+"/"+keyMap.getKeyForId(id)+".kmz");
          // A key with no file, because there was no successful query since startup, answers 400.
          if (file.exists())
            response = new HttpResponse("200 OK", "application/vnd.google-earth.kmz",
                new FileInputStream(file));
          else
            response = new HttpResponse("400 Bad Request", "text/plain", "must query first");
        } catch (IOException e) {
          MyLogger.getDefaultLogger().error("Error reading result", e, false);
          response = new HttpResponse("500 Internal Server Error", "text/plain", "oops...");
        }
      }
      
      else if (parameters.getProperty("action", "latestcoords").equalsIgnoreCase("latestcoords")) {
        try {
          Date expirationDate = new Date(System.currentTimeMillis()+LATEST_COORDS_EXPIRATION_PERIOD);
          // 6 KB is only the starting capacity and the buffer grows as needed; the bytes are
          // copied into an input stream so the response does not depend on a file.
          ByteArrayOutputStream out = new ByteArrayOutputStream(6*1024);
          KmlExportUtil.exportLatestCoords(communicator, true, expirationDate, out);
          byte[] buffer = out.toByteArray();
          out.close();
          ByteArrayInputStream in = new ByteArrayInputStream(buffer);
          response = new HttpResponse("200 OK", "application/vnd.google-earth.kmz", in);
        } catch (Exception e) {
          MyLogger.getDefaultLogger().error("Error exporting latest coords", e, false);
          response = new HttpResponse("500 Internal Server Error", "text/plain", "oops...");
        }
      }
      
      else
        response = new HttpResponse("400 Bad Request", "text/plain", "wrong tracking action");
    }
    
    return response;
  }
  
  /**
   * The request month is 1-based and Calendar's is 0-based, hence m-1; the default lenient
   * calendar rolls overflow forward, so month 13 becomes January of the next year. The time of day
   * is left as now, and the caller overwrites it.
   */
  private static Calendar parseDate(Properties parameters) throws IOException {
    int y, m, d;
    try {
      y = Integer.parseInt(parameters.getProperty("year", ""));
      m = Integer.parseInt(parameters.getProperty("month", ""));
      d = Integer.parseInt(parameters.getProperty("day", ""));
    } catch (NumberFormatException e) {
      throw new IOException("Wrong given date format", e);
    }
    Calendar date = Calendar.getInstance(InitialServices.greekTimeZone, InitialServices.greekLocale);
    date.set(y, m-1, d);
    return date;
  }
}
