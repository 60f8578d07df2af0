/*
 * Accepts TCP connections on one port in its own thread and hands each socket to a new daemon
 * HttpSession, which parses the request and answers it with the shared responder. The accept loop
 * runs until accept throws, then closes the server socket and lets the thread end. main starts a
 * demo server on port 8080 whose responder echoes back everything the session parsed.
 */
package gr.cyralix.ktel.tracking.server.http;

import gr.cyralix.ktel.common.util.MyLogger;
import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class HttpServer extends Thread {

    private MyLoggerInterface logger;
    private ServerSocket serverSocket;
    private HttpResponder responder;

    /**
     * The port is bound here, so a port already in use fails in the constructor with an
     * IOException rather than later in run.
     */
    public HttpServer(MyLoggerInterface logger, int port, HttpResponder responder) throws IOException {
        // The thread name carries the port, which tells servers apart in thread dumps and logs.
        super("HttpServer(" + port + ")");
        this.logger = logger;
        this.responder = responder;
        this.serverSocket = new ServerSocket(port);
    }

    public HttpServer(int port, HttpResponder responder) throws IOException {
        this(MyLogger.getDefaultLogger(), port, responder);
    }

    public void run() {
        while (true) {
            Socket socket;
            try {
                // Any failure here, including the server socket being closed from another thread,
                // stops the server for good.
                socket = serverSocket.accept();
            } catch (Throwable t) {
                // We wish to die now, block no longer
            	logger.error("Error accepting. Stopping http server.", t);
                try {
                    serverSocket.close();
                } catch (Throwable t2) {
                }
                break;
            }
            
            try {
	            HttpSession s = new HttpSession(logger, socket, responder);
	            // Daemon sessions do not keep the JVM alive; only this server thread's own daemon
	            // flag decides that.
	            s.setDaemon(true);
	            s.start();
            } catch (Throwable t) {
            	// If the session cannot be set up, no session owns the socket, so it is closed
            	// here to avoid leaking it.
            	logger.error("Error setting up session for request from: " + socket.getRemoteSocketAddress(), t);
            	try {
            		socket.close();
            	} catch (Throwable t2) {
            	}
            }
        }
    }
    
    public static void main(String[] args) throws IOException {
        HttpResponder r = new HttpResponder() {
            @Override
			public HttpResponse respond(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters) {
                StringBuffer b = new StringBuffer();
                b.append("remoteAddress: " + remoteAddress + "\n");
                b.append("uri: " + uri + "\n");
                b.append("method: " + method + "\n");
                b.append("headers: " + headers + "\n");
                b.append("parameters: \n");
                // String values are printed in brackets, while file uploads from multipart forms
                // arrive as byte[] and are reported only by their length.
                for (Object key : parameters.keySet()) {
                	b.append("  [" + key + "]: ");
                	Object value = parameters.get(key);
                	if (value == null) {
                		b.append("null\n");
                	} else if (value instanceof String) {
                		b.append("[" + value + "]\n");
                	} else if (value instanceof byte[]) {
                		b.append("byte[" + ((byte[]) value).length + "]\n");
                	} else {
                		b.append(value.getClass().getName() + ": [" + value.toString() + "]" + "\n");
                	}
                }
                return new HttpResponse(HttpResponse.HTTP_OK, HttpResponse.MIME_PLAINTEXT, b.toString());
            }
        };
        HttpServer s = new HttpServer(8080, r);
        // Non-daemon, so the JVM keeps running to serve requests after main returns.
        s.setDaemon(false);
        s.start();
    }
}
