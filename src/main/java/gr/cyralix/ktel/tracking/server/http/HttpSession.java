/*
 * Reads one HTTP request from an accepted socket, turns it into a decoded URI, lowercase-keyed
 * headers and a parameter map, hands these to the responder, writes its response and then closes
 * the socket. The header block is read up to the blank line with an 8192-byte cap; query-string
 * parameters are parsed when a '?' is present, and a POST body is parsed either as url-encoded
 * pairs or as multipart/form-data, where parts with a filename become byte arrays and other parts
 * strings. Malformed requests get a 400, read and parse errors a 500, and a failure while writing
 * the response is only logged.
 */
package gr.cyralix.ktel.tracking.server.http;

import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

public class HttpSession extends Thread {

	/**
	 * Ends the request header block and the header section of each multipart part.
	 */
	private static final byte[] CRLFCRLF = new byte[] { 13, 10, 13, 10 }; 	// \r\n\r\n
	/**
	 * Cap on request header bytes, counting the blank-line terminator.
	 */
	private static final int MAX_HEADER_SIZE = 8192;

	private MyLoggerInterface logger;
	
    private Socket socket;

    public HttpSession(MyLoggerInterface logger, Socket socket, HttpResponder responder) throws IOException {
        this.logger = logger;
    	this.socket = socket;
    	this.responder = responder;
        // A 30-second read timeout stops a silent client from holding the thread forever; it
        // surfaces as an IOException and leads to a 500 attempt.
        socket.setSoTimeout(30000);
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    private InputStream in;
    private OutputStream out;
    
	private HttpResponder responder;
	
    public void run() {
        try {
            byte[] headerData = readUntil(in, CRLFCRLF, MAX_HEADER_SIZE);
            // readUntil drops the terminator when it finds it, so a complete header comes back
            // shorter than the cap, and a result exactly at the cap means no blank line arrived
            // within 8192 bytes. A stream that ends early returns fewer bytes and is parsed as it
            // is.
            if (headerData.length >= MAX_HEADER_SIZE) {
            	sendError(HttpResponse.HTTP_BAD_REQUEST, "BAD REQUEST: header too large");
            	return;
            }
            BufferedReader headerReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(headerData), "UTF-8"));

            // Read the request line
            Properties parameters = new Properties();

            String firstLine = headerReader.readLine();
            if (firstLine == null) {
            	sendError(HttpResponse.HTTP_BAD_REQUEST, "BAD REQUEST: first line missing");
            	return;
            }

            // Only the first two tokens are used, the method and the URI; the protocol version
            // token is ignored.
            StringTokenizer firstLineTokenizer = new StringTokenizer(firstLine, " \t", false);
            if (!firstLineTokenizer.hasMoreTokens()) {
                sendError(HttpResponse.HTTP_BAD_REQUEST, "BAD REQUEST: METHOD missing");
                return;
            }

            String method = firstLineTokenizer.nextToken();
            if (!firstLineTokenizer.hasMoreTokens()) {
                sendError(HttpResponse.HTTP_BAD_REQUEST, "BAD REQUEST: URI missing");
                return;
            }

            String uriWithParameters = firstLineTokenizer.nextToken();
            String uri;
            // The path is split from the query before decoding, so an encoded '?' or '&' in the
            // path cannot split it. Example: "/a%20b?x=1&y=a%2Bb" gives uri "/a b" and parameters
            // x="1", y="a+b"; URLDecoder also turns '+' in the path into a space.
            int questionMarkIndex = uriWithParameters.indexOf('?');
            if (questionMarkIndex >= 0) {
                uri = URLDecoder.decode(uriWithParameters.substring(0, questionMarkIndex), "UTF-8");
                addParameters(parameters, uriWithParameters.substring(questionMarkIndex + 1));
            } else {
                uri = URLDecoder.decode(uriWithParameters, "UTF-8");
            }

            Properties headers = new Properties();
            while (true) {
                String line = headerReader.readLine();
                // The terminator was already removed, so the loop usually stops on null after the
                // last header line.
                if (line == null || line.trim().length() == 0)
                    break;
                // Lines without a colon are ignored, names are trimmed and lowercased, and a
                // repeated header keeps its last value.
                int columnIndex = line.indexOf(':');
                if (columnIndex >= 0)
                    headers.put(line.substring(0, columnIndex).trim().toLowerCase(), line.substring(columnIndex + 1).trim());
            }

            if (method.equalsIgnoreCase("POST")) {
            	// A missing or unparseable Content-Length means no limit, so the body is read
            	// until the stream ends or the read times out.
            	int contentMaxLength = getContentMaxLength(headers);
                String contentType = headers.getProperty("content-type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                	// The boundary must follow exactly "; boundary="; other spacing is answered
                	// with a 400, and the value runs to the end of the header.
                	int boundaryIndex = contentType.indexOf("; boundary=");
                	if (boundaryIndex < 0) {
                        sendError(HttpResponse.HTTP_BAD_REQUEST, "BAD REQUEST: Bad multipart/form-data content-type: [" + contentType + "]");
	                    return;                	
                	}
                	// Example: "multipart/form-data; boundary=XYZ" gives the delimiter "--XYZ".
                	String boundaryString = "--" + contentType.substring("; boundary=".length() + boundaryIndex);
                	byte[] boundaryBytes = boundaryString.getBytes("UTF-8");
                	int remaining = contentMaxLength;
                	// Each pass consumes one chunk ending at a delimiter, and remaining drops by
                	// the chunk plus the delimiter length. For "--XYZ\r\n<part>\r\n--XYZ--\r\n"
                	// the passes return an empty preamble, the part, then the closing "--\r\n"
                	// read up to the remaining count, after which remaining is no longer positive.
                	while (remaining > 0) {
                		byte[] partData = readUntil(in, boundaryBytes, remaining);
                		remaining -= partData.length;
                		remaining -= boundaryBytes.length;
                		// Skip the empty preamble and the closing "--\r\n" marker
                		if (partData.length == 0 || Arrays.equals(partData, new byte[] {45,45,'\r','\n'})) {
                			continue;
                		}
                		InputStream part;
                		// A chunk starts with the CRLF that follows the delimiter and ends with
                		// the CRLF before the next one; the trailing pair is cut here, and the
                		// leading pair becomes an empty header line that the loop below skips.
                		if (partData.length >= 2 && partData[partData.length - 2] == '\r' && partData[partData.length - 1] == '\n') {
                			part = new ByteArrayInputStream(partData, 0, partData.length - 2);
                		} else {
                			part = new ByteArrayInputStream(partData);
                		}
                		Properties partHeaders = new Properties();
                		// If a part has no blank line, all of it is read as headers and its body
                		// is empty.
                		byte[] partHeaderBytes = readUntil(part, CRLFCRLF, Integer.MAX_VALUE);
                		BufferedReader partHeaderReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(partHeaderBytes), "UTF-8"));
                		while (true) {
                			String line = partHeaderReader.readLine();
                			if (line == null)
                                break;
                			if (line.trim().length() != 0) {
                                int columnIndex = line.indexOf(':');
                                if (columnIndex >= 0)
                                    partHeaders.put(line.substring(0, columnIndex).trim().toLowerCase(), line.substring(columnIndex + 1).trim());
                			}
                		}
                		final byte[] partBody = readUntil(part, null, Integer.MAX_VALUE);
                		// The field name and the optional filename come from the quoted values in
                		// Content-Disposition, so the parameter map can hold both String and
                		// byte[] values.
                		String disposition = (String)partHeaders.get("content-disposition");
						String name = getKeyValue("name", disposition);
                		String fileName = getKeyValue("filename", disposition);
						if (fileName == null) {
                			parameters.put(name, new String(partBody, "UTF-8"));
                		} else {
                			parameters.put(name, partBody);
                		}
                	}
                } else {
                	// This branch handles every POST that is not multipart and reads up to
                	// Content-Length bytes or until the stream ends; a trailing CRLF is dropped
                	// before parsing.
                	byte[] postData = readUntil(in, null, contentMaxLength);
                	if (postData.length >= 2 && postData[postData.length - 2] == '\r' && postData[postData.length - 1] == '\n') {
                		postData = MyArrays.copyOf(postData, postData.length - 2);
                	}
                    // Body pairs go into the same map as query pairs, so a name present in both
                    // ends up with the body's value.
                    addParameters(parameters, new String(postData, "UTF-8"));
                }
            }

            // Hand the request to the responder and send its response
            getAndSendResponse(uri, method, headers, parameters);

        } catch (IOException ioe) {
            // Reading failed, often by timeout or a dropped connection, so a failure to send the
            // 500 is ignored.
            logger.debug("Error reading the request", ioe);
            try {
                sendError(HttpResponse.HTTP_INTERNAL_ERROR, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (Throwable t) {
            }
        } catch (SendingResponseException e) {
        	// A broken pipe means the client closed the connection; other send failures are logged
        	// at debug level.
        	if (e.getCause() != null && e.getCause() instanceof SocketException && e.getCause().getMessage() != null && e.getCause().getMessage().trim().equalsIgnoreCase("Broken pipe")) {
        		// The other party closed the connection; nothing to report
        		return;
        	}
        	logger.debug("Error responding to request", e);
        } catch (Throwable other) {
        	logger.debug("Unexpected error on reading and responding to request", other);
            try {
	            sendError(HttpResponse.HTTP_INTERNAL_ERROR, "SERVER INTERNAL ERROR: " + other.getClass().getSimpleName() + ": " + other.getMessage());
            } catch (Throwable t) {
            }
        } finally {
            // Streams and socket are closed on every path, so each session serves exactly one
            // request.
            try {
            	in.close();
            } catch (Throwable t) {
            }
            try {
            	out.close();
            } catch (Throwable t) {
            }
            try {
            	socket.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Reads one byte at a time until the bytes read end with keyword, maxSize bytes have been
     * read, or the stream ends. It returns the data without the keyword when found, otherwise
     * everything read. Single-byte reads consume nothing past the keyword, so the next call on the
     * same stream starts right after it. Example: "ab\r\n\r\ncd" with CRLFCRLF and maxSize 8192
     * returns "ab" and leaves "cd" unread; a null keyword reads up to maxSize or the end of the
     * stream.
     */
    private static byte[] readUntil(InputStream in, byte[] keyword, int maxSize) throws IOException {
    	MyByteArrayOutputStream out = new MyByteArrayOutputStream(8192);
    	boolean keywordFound = false;
    	while (out.getIndex() < maxSize) {
    		int value = in.read();
    		if (value >= 0) {
    			out.write(value);
    			if (keyword != null && out.endsWith(keyword)) {
    				keywordFound = true;
    				break;
    			}
    		}
    		if (value < 0 || out.getIndex() >= maxSize) {
    			break;
    		}
    	}
    	if (keyword != null && keywordFound) {
    		// Copies straight from the live buffer, keeping the bytes before the keyword.
    		return MyArrays.copyOf(out.getBuffer(), out.getIndex() - keyword.length);
    	} else {
    		return out.getData(); 
    	}
	}

	/**
	 * Returns Integer.MAX_VALUE when Content-Length is absent; a value that is not a number is
	 * logged and treated the same way.
	 */
	private int getContentMaxLength(Properties headers) {
		int maxLength = Integer.MAX_VALUE;
		String contentLength = (String)headers.getProperty("content-length");
		if (contentLength != null) {
			try {
				maxLength = Integer.parseInt(contentLength);
			} catch (NumberFormatException e) {
				logger.error("Error parsing content-length: [" + contentLength + "]", null);
			}
		}
		return maxLength;
	}

	/**
	 * Returns the text between the quotes of key="...", or null if that prefix is absent. Example:
	 * for form-data; name="photo"; filename="a.jpg", key "filename" gives "a.jpg".
	 */
	private static String getKeyValue(String key, String line) {
		String prefix = key + "=\"";
		int index = line.indexOf(prefix);
		String value;
		if (index < 0) {
			value = null;
		} else {
			int endIndex = line.indexOf('\"', index + prefix.length());
			value = line.substring(index + prefix.length(), endIndex);
		}
		return value;
	}

	/**
	 * Splits on '&' and keeps tokens that contain '='; keys are decoded and trimmed, values
	 * decoded as UTF-8. Example: "a=1&b&c=x%20y" gives a="1" and c="x y", and b is dropped; a
	 * repeated name keeps its last value.
	 */
	private static void addParameters(Properties parameters, String parameterString) throws IOException {
        if (parameterString != null) {
            StringTokenizer tokenizer = new StringTokenizer(parameterString, "&", false);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                int equalsIndex = token.indexOf('=');
                if (equalsIndex >= 0) {
                    parameters.put(URLDecoder.decode(token.substring(0, equalsIndex), "UTF-8").trim(), URLDecoder.decode(token.substring(equalsIndex + 1), "UTF-8"));
                }
            }
        }
    }

    private void getAndSendResponse(String uri, String method, Properties headers, Properties parameters) throws SendingResponseException {
        HttpResponse response;
        try {
        	// The responder sees the client's IP address, not the port.
        	response = responder.respond(socket.getInetAddress(), uri, method, headers, parameters);
        } catch (Exception e) {
        	logger.error("Error requesting respond from responder", e);
        	sendError(HttpResponse.HTTP_INTERNAL_ERROR, "SERVER INTERNAL ERROR: " + e.getClass().getName() + ": " + e.getMessage());
        	return;
        }
        sendResponse(response);
    }

    private void sendError(String status, String message) throws SendingResponseException {
        sendResponse(new HttpResponse(status, HttpResponse.MIME_PLAINTEXT, message));
    }

    /**
     * Any failure while writing is wrapped so that run can tell send failures apart from read
     * failures.
     */
    private void sendResponse(HttpResponse response) throws SendingResponseException {
        try {
        	response.send(out);
        } catch (Exception e) {
        	throw new SendingResponseException(e);
        }
    }
}
