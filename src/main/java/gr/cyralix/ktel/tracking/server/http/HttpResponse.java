/*
 * Holds one HTTP/1.0 response, with its status, content type, extra headers and body, and writes
 * it to a socket stream. The body comes from the source chosen at construction: an InputStream
 * that is copied out and then closed, a feeder callback that writes straight to the stream, or a
 * string encoded as UTF-8 bytes. send writes the status line and headers, then the body, and
 * declares Connection: close, so each response ends its connection.
 */
package gr.cyralix.ktel.tracking.server.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class HttpResponse {

    public static final String HTTP_OK = "200 OK";
    public static final String HTTP_REDIRECT = "301 Moved Permanently";
    public static final String HTTP_FORBIDDEN = "403 Forbidden";
    public static final String HTTP_NOT_FOUND = "404 Not Found";
    public static final String HTTP_BAD_REQUEST = "400 Bad Request";
    public static final String HTTP_INTERNAL_ERROR = "500 Internal Server Error";
    public static final String HTTP_NOT_IMPLEMENTED = "501 Not Implemented";
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";
    public static final String MIME_KMZ = "application/vnd.google-earth.kmz";
    public static final String MIME_KML = "application/vnd.google-earth.kml+xml";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_GIF = "image/gif";

    /**
     * One formatter shared by all responses; SimpleDateFormat is not thread-safe, so send formats
     * under a lock on it.
     */
    private static SimpleDateFormat gmtDateFormat;

    static {
        // Locale.US keeps day and month names in English whatever the default locale is, and the
        // UTC zone makes the literal GMT suffix true.
        gmtDateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String status;
    private String mimeType;
    private InputStream in;
    private OutputStreamFeeder outFeeder;
    private Properties header;

    /**
     * send copies this stream to the socket and closes it afterwards.
     */
    public HttpResponse(String status, String mimeType, InputStream in) {
        this.status = status;
        this.mimeType = mimeType;
        this.in = in;
        this.outFeeder = null;
        this.header = new Properties();
    }

    /**
     * The feeder writes the body itself during send, after the headers have been flushed.
     */
    public HttpResponse(String status, String mimeType, OutputStreamFeeder outFeeder) {
        this.status = status;
        this.mimeType = mimeType;
        this.in = null;
        this.outFeeder = outFeeder;
        this.header = new Properties();
    }

    /**
     * The text is encoded up front; UTF-8 is a charset every JVM must support, so the checked
     * exception is only rethrown unchecked.
     */
    public HttpResponse(String status, String mimeType, String textUtf8) {
        this.status = status;
        this.mimeType = mimeType;
        try {
            in = new ByteArrayInputStream(textUtf8.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.outFeeder = null;
        this.header = new Properties();
    }

    /**
     * Setting a name again replaces its earlier value; header lines come out in the Properties
     * enumeration order, not in the order they were added.
     */
    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    public void send(OutputStream out) throws IOException {
        // Status and header text go through a UTF-8 writer, while body bytes go to out directly.
        PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        w.print("HTTP/1.0 " + status + "\r\n");

        w.print("Server: HttpServer/1.0\r\n");
        w.print("Connection: close\r\n");

        if (mimeType != null)
            w.print("Content-Type: " + mimeType + "\r\n");

        // A Date header set by the caller suppresses the generated one and is printed by the loop
        // below.
        if (header.getProperty("Date") == null) {
            String date;
            synchronized (gmtDateFormat) {
                date = gmtDateFormat.format(new Date());
            }
            w.print("Date: " + date + "\r\n");
        }

        Enumeration<Object> e = header.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement().toString();
            String value = header.getProperty(key);
            w.print(key + ": " + value + "\r\n");
        }

        w.print("\r\n");
        // The writer must be flushed here, before raw body bytes go to out, or the buffered header
        // text could arrive after the body.
        w.flush();

        if (in != null) {
        	byte[] buffer = new byte[128*1024]; // 128KB
            while (true) {
                // A read of 0 bytes is treated like end of stream and ends the copy.
                int bytesRead = in.read(buffer, 0, buffer.length);
                if (bytesRead <= 0)
                    break;
                out.write(buffer, 0, bytesRead);
            }
            in.close();
        } else if (outFeeder != null) {
            outFeeder.feed(out);
        }
        out.flush();
    }

    /**
     * Lets a caller stream a body of unknown size straight into the socket instead of preparing it
     * in memory.
     */
    public interface OutputStreamFeeder {

        public void feed(OutputStream out) throws IOException;

    }
}
