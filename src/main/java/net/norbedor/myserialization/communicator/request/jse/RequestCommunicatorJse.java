/*
 * Sends one request per call over a new TCP connection to the current host. It first runs the
 * inherited handshake over the raw socket streams to obtain a KeyPair. It then wraps the same
 * streams in buffered, RC4-encrypted data streams, verifies the link, and hands the encrypted
 * serializator to the inherited request overload. Failures in each of the three stages are wrapped
 * in a RequestCommunicatorException with type 1 for connecting, 2 for handshake and verification,
 * and 3 for the request itself. The serializator and socket are closed in the finally block on
 * every path.
 */
package net.norbedor.myserialization.communicator.request.jse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.norbedor.crypt.KeyPair;
import net.norbedor.crypt.RC4;
import net.norbedor.crypt.jse.MyJseEncryptedInputStream;
import net.norbedor.crypt.jse.MyJseEncryptedOutputStream;
import net.norbedor.crypt.jse.MyJseRandom;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.communicator.request.RequestCommunicator;
import net.norbedor.myserialization.communicator.request.RequestCommunicatorException;
import net.norbedor.myserialization.communicator.request.RequestType;
import net.norbedor.myserialization.jse.MyJseSerializator;

public class RequestCommunicatorJse extends RequestCommunicator {

    /**
     * Both values are in milliseconds: connectTimeout bounds Socket.connect, and readTimeout
     * becomes SO_TIMEOUT for every later blocking read.
     */
    private int connectTimeout, readTimeout;

    public RequestCommunicatorJse(String primaryHostName, int primaryHostPort, String secondaryHostName, int secondaryHostPort, int myId, byte[] receivingKey, byte[] transmitingKey, int connectTimeout, int readTimeout) {
        super(primaryHostName, primaryHostPort, secondaryHostName, secondaryHostPort, myId, receivingKey, transmitingKey);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public RequestCommunicatorJse(String primaryHostName, int primaryHostPort, String secondaryHostName, int secondaryHostPort, int myId, byte[] receivingKey, byte[] transmitingKey) {
        // Defaults are 10000 ms to connect and 60000 ms per read.
        this(primaryHostName, primaryHostPort, secondaryHostName, secondaryHostPort, myId, receivingKey, transmitingKey, 10000, 60000);
    }

    public RequestCommunicatorJse(String hostName, int hostPort, int myId, byte[] receivingKey, byte[] transmitingKey, int connectTimeout, int readTimeout) {
        super(hostName, hostPort, myId, receivingKey, transmitingKey);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public RequestCommunicatorJse(String hostName, int hostPort, int myId, byte[] receivingKey, byte[] transmitingKey) {
        this(hostName, hostPort, myId, receivingKey, transmitingKey, 10000, 60000);
    }

    @Override
    public Object request(RequestType requestType, Object requestObject, Class expectedResponseObjectType) throws RequestCommunicatorException {
        Socket requestSocket = null;
        MySerializator requestSerializator = null;
        try {
            InputStream socketInputStream;
            OutputStream socketOutputStream;
            try {
                requestSocket = new Socket();
                // Under the Socket API, a timeout of zero waits without limit.
                requestSocket.connect(new InetSocketAddress(getCurrentHostName(), getCurrentHostPort()), connectTimeout);
                requestSocket.setSoTimeout(readTimeout);

                socketInputStream = requestSocket.getInputStream();
                socketOutputStream = requestSocket.getOutputStream();
            } catch (Throwable e) {
                // Type 1 lets callers tell a failure to reach the host apart from a failure after
                // the connection was made.
                RequestCommunicatorException reqException = new RequestCommunicatorException("Error connecting for requesting '" + requestType + "' from '" + getCurrentHostName() + ":" + getCurrentHostPort() + "'", e);
                reqException.setType(1);
                throw reqException;
            }

            try {
                // The handshake runs in clear on the raw, unbuffered streams, because no session
                // keys exist yet. DataInputStream reads only the bytes it needs, so no encrypted
                // bytes that follow are consumed here.
                MySerializator tempSerializator = new MyJseSerializator(new DataInputStream(socketInputStream), new DataOutputStream(socketOutputStream));

                KeyPair keyPair = initializeSecureCommunication(tempSerializator, MyJseRandom.getSingleton());

                // Each direction gets its own cipher instance, because each one keeps its own
                // stream position.
                RC4 receivingAlgorithm = new RC4(keyPair.getReceivingKey(), true);
                RC4 transmitingAlgorithm = new RC4(keyPair.getTransmitingKey(), true);
                // Buffering sits above the encryption, so writes stay in memory until flushed.
                // Callers of this serializator must flush before waiting for a reply.
                requestSerializator = new MyJseSerializator(
                        new DataInputStream(new BufferedInputStream(new MyJseEncryptedInputStream(socketInputStream, receivingAlgorithm))),
                        new DataOutputStream(new BufferedOutputStream(new MyJseEncryptedOutputStream(socketOutputStream, transmitingAlgorithm))));

                // The server handler expects the verification string as the first encrypted value
                // and answers with the same string, so wrong keys are detected here.
                verify(requestSerializator);
            } catch (Throwable e) {
                RequestCommunicatorException reqException = new RequestCommunicatorException("Error establishing and verifying connection for requesting '" + requestType + "' from '" + getCurrentHostName() + ":" + getCurrentHostPort() + "'", e);
                reqException.setType(2);
                throw reqException;
            }

            try {
                // The encrypted serializator is only non-null here if both earlier stages
                // succeeded.
                return request(requestSerializator, requestType, requestObject, expectedResponseObjectType);
            } catch (Throwable e) {
                RequestCommunicatorException reqException = new RequestCommunicatorException("Error requesting '" + requestType + "' from '" + getCurrentHostName() + ":" + getCurrentHostPort() + "'", e);
                reqException.setType(3);
                throw reqException;
            }
        } finally {
            // The encrypted serializator is closed only if it was built. Closing the socket
            // afterwards also releases the raw streams used by the handshake.
            if (requestSerializator != null) {
                requestSerializator.closeStreamsQuietly();
            }
            if (requestSocket != null) {
                try {
                    // Close failures are ignored so they cannot replace the returned value or the
                    // exception already being thrown.
                    requestSocket.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
