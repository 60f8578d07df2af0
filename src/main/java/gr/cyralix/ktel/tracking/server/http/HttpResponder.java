/*
 * Callback that receives one parsed request and returns the response the session writes back.
 */
package gr.cyralix.ktel.tracking.server.http;

import java.net.InetAddress;
import java.util.Properties;

public interface HttpResponder {
    public HttpResponse respond(InetAddress remoteAddress, String uri, String method, Properties headers, Properties parameters);
}
