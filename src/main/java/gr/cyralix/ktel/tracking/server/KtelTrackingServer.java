/*
 * Starts the tracking server: main uses the first argument as the properties file, or
 * kteltrackingserver.properties when none is given. start runs the inherited service startup, then
 * setup builds the responder and starts an HTTP server on the configured port. Any startup failure
 * is logged and ends the process with status 1.
 */
package gr.cyralix.ktel.tracking.server;

import gr.cyralix.ktel.common.util.InitialServices;
import gr.cyralix.ktel.common.util.MyLogger;
import gr.cyralix.ktel.common.util.MyProperties;
import gr.cyralix.ktel.tracking.server.http.HttpResponder;
import gr.cyralix.ktel.tracking.server.http.HttpServer;

import java.io.IOException;
import java.sql.SQLException;

public class KtelTrackingServer extends InitialServices {

  private static final String DEFAULT_PROPERTIES_FILENAME = 
      "kteltrackingserver.properties";

  public static final String VERSION = "1.2";
  
  protected MyLogger logger;
  private MyProperties properties;

  public KtelTrackingServer(String propertiesFilename) {
    logger = new MyLogger();
    properties = new MyProperties(logger, propertiesFilename);
  }

  public void start() {
    logger.info("Starting KtelTrackingServer v"+VERSION, null, false);
    try {
      super.start(properties, logger);
      // Fixed pauses between startup stages, followed by a request for garbage collection before
      // the success message.
      Thread.sleep(100);
      this.setup();
      Thread.sleep(500);
      System.gc();
      logger.info("--- KtelTrackingServer started successfully ---", null, false);
    } catch (Exception e) {
      logger.error("FATAL: Error starting KtelTrackingServer. Stopping.", e, false);
      System.exit(1);
    }
    // The hook is added only after a successful start, because a failure exits before reaching it;
    // it only logs the stop.
    Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook") {
      @Override
      public void run() {
        logger.info("KtelTrackingServer stopped.", null, false);
      }});
  }

  private void setup() throws IOException, SQLException {
    // Defaults are port 8081 and a directory named "results" relative to the working directory;
    // the responder throws if that path is not a directory, which aborts startup.
    int port = properties.getProperty("tracking.server.port", 8081);
    HttpResponder responder = new KtelTrackingHttpResponder(
        properties.getProperty("tracking.server.results.path", "results"));
    HttpServer s = new HttpServer(port, responder);
    s.setDaemon(false);
    s.start();
    logger.info("HttpServer started listening on port "+port+".", null, false);
  }

  public static void main(String[] args) {
    String propertiesFilename;
    if (args.length > 0)
      propertiesFilename = args[0];
    else
      propertiesFilename = DEFAULT_PROPERTIES_FILENAME;
    KtelTrackingServer s = new KtelTrackingServer(propertiesFilename);
    s.start();
  }
}
