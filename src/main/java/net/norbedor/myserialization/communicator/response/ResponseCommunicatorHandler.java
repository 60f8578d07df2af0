/*
 * Serves one accepted connection on its own thread. It derives session keys from the client's
 * stored KeyPair and two exchanged random nonces, and checks a verification string in both
 * directions. It then reads a RequestType, lets the registered listener read the request and
 * produce a result, and writes that result back. A watcher thread started first closes the socket
 * if the whole exchange exceeds watcherTimeout. Every failure is logged by category and never
 * propagated. The finally block closes the streams and socket and notifies the watcher.
 */
package net.norbedor.myserialization.communicator.response;

import gr.cyralix.ktel.common.Constants;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.norbedor.crypt.KeyPair;
import net.norbedor.crypt.RC4;
import net.norbedor.crypt.digest.MD5;
import net.norbedor.crypt.jse.MyJseEncryptedInputStream;
import net.norbedor.crypt.jse.MyJseEncryptedOutputStream;
import net.norbedor.crypt.jse.MyJseRandom;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.communicator.request.RequestCommunicator;
import net.norbedor.myserialization.communicator.request.RequestType;
import net.norbedor.myserialization.jse.MyJseSerializator;

/**
 * Thread that handles incoming RequestCommunicator requests.
 */
public class ResponseCommunicatorHandler extends Thread {
    
    /**
     * These placeholder values appear in log messages for failures that happen before the
     * handshake fills them in.
     */
    private String          requestHostAddress       = "none";
    private int             requestCommunicatorId    = -1;
    private MyLoggerInterface     logger;
    private ResponseCommunicator responseCommunicator;
    private Socket          socket;
    private int             socketTimeout;
    private long            watcherTimeout;

    public ResponseCommunicatorHandler(MyLoggerInterface logger, ResponseCommunicator responseCommunicator, Socket socket, int socketTimeout, long watcherTimeout) {
        super();
        setDaemon(false);

        this.logger = logger;
        this.responseCommunicator = responseCommunicator;
        this.socket = socket;
        this.socketTimeout = socketTimeout;
        this.watcherTimeout = watcherTimeout;

        // The thread name shows the peer address in logs; it is later extended with the client id
        // and the request type.
        updateThreadNameInfo(socket.getInetAddress().getHostAddress());
    }

    private void updateThreadNameInfo(String information) {
        setName("ResponseCommunicatorHandler:" + information);
    }

    @Override
    public void run() {
        // The watcher starts before any blocking read, so a client that stalls during the
        // handshake is also cut off.
        ResponseCommunicatorHandlerWatcher watcher = new ResponseCommunicatorHandlerWatcher(logger, this, watcherTimeout);
        watcher.start();

        MySerializator serializator = null;
        // unknownRequest gives the catch blocks a value to log if the failure comes before the
        // type is read.
        RequestType requestType = RequestType.unknownRequest;
        try {
            //Initialize secure connection
            serializator = initializeSecureCommunication();

            updateThreadNameInfo(requestHostAddress + "(id:" + requestCommunicatorId + ")");

            //Restore verification
            String recVer = null;
            try {
                recVer = serializator.restoreString();
            } catch (MySerializatorException e) {
                // Errors caused by an IOException are rethrown unchanged and land in the
                // MySerializatorException branch. Other restore failures, such as a stream that
                // decrypts to garbage, are treated as security failures.
                if (KtelJseUtil.exceptionContainsCauseType(e, IOException.class)) {
                    throw e;
                } else {
                    throw new ResponseCommunicatorSecurityException("SECURITY ERROR: Can not verify integrity of connection. Error restoring verification code.", e);
                }
            }

            //Verify incoming verification String
            if (!recVer.equals(RequestCommunicator.VERIFICATION_STRING)) {
                throw new ResponseCommunicatorSecurityException("SECURITY ERROR: Can not verify integrity of connection.");
            }

            //Send verification
            serializator.storeString(RequestCommunicator.VERIFICATION_STRING);
            // The flush is required because the buffered, encrypted output holds these bytes until
            // flushed, and the client waits for them.
            serializator.flush();

            //Find request type
            requestType = (RequestType) serializator.restoreMySerializable(RequestType.class);

            updateThreadNameInfo(requestHostAddress + "(id:" + requestCommunicatorId + ") ReqType:" + requestType.toString());

            //Find corresponding ResponseCommunicatorListener
            ResponseCommunicatorListener listener = responseCommunicator.getResponseCommunicatorListener(requestType);
            // A missing listener is raised as an IOException, so it is logged as a communication
            // error.
            if (listener == null) {
                throw new IOException("ERROR: No ResponseCommunicatorListener found for requestType:" + requestType);
            }

            //Receive request and make any transaction needed
            Object objToSend = listener.responseToRequest(requestHostAddress, requestCommunicatorId, requestType, serializator);

            //Send result
            if (objToSend != null) {
                // A null result sends nothing, as the listener contract states. The flush pushes
                // the object through the buffer and the cipher.
                serializator.storeKnownObject(objToSend);
                serializator.flush();
            }

        } catch (IOException e) {
            logger.error("Communication error in connection from: " + requestHostAddress + "(" + requestCommunicatorId + ") for " + requestType, e);
            // Returning from a catch still runs the finally block.
            return; //Do finally block
        } catch (ResponseCommunicatorSecurityException e) {
            logger.warning("Security test failed in connection from: " + requestHostAddress + "(" + requestCommunicatorId + ") for " + requestType, e);
            return; //Do finally block
        } catch (MySerializatorException e) {
            // Serializer failures are logged only at debug level, unlike IO and security failures.
            logger.debugSilent("Connection failed from: " + requestHostAddress + "(" + requestCommunicatorId + ") for " + requestType, e);
            return; //Do finally block
        } catch (Throwable e) {
            logger.error("SEVERE error in connection from: " + requestHostAddress + "(" + requestCommunicatorId + ") for " + requestType, e);
            return; //Do finally block
        } finally {
            if (serializator != null) {
                serializator.closeStreamsQuietly();
            }
            // The socket is closed after the streams. An IOException from a still-buffered write
            // is swallowed by closeStreamsQuietly.
            closeConnection();
            // The watcher must be notified on every path; otherwise it waits the full timeout and
            // then reports a forced close.
            watcher.threadFinished();
        }
    }

    /**
     * Phase 1 runs in clear: it reads an ignored int and the client id, sends a server nonce, and
     * reads a client nonce of the same length. Phase 2 looks up the stored KeyPair by id and
     * hashes each stored key with both nonces to get per-connection keys. The client must hash the
     * same three parts in the same order, or verification fails. Each key is 16 bytes, the size of
     * an MD5 digest.
     */
    private MySerializator initializeSecureCommunication() throws IOException, MySerializatorException, ResponseCommunicatorSecurityException {
        // The timeout is set before the first read, so each handshake read is bounded by
        // socketTimeout.
        socket.setSoTimeout(socketTimeout);
        InputStream socketInputStream = socket.getInputStream();
        OutputStream socketOutputStream = socket.getOutputStream();

        requestHostAddress = socket.getInetAddress().getHostAddress();

        //PHASE 1
        MyJseSerializator tempSerializator = new MyJseSerializator(new DataInputStream(socketInputStream), new DataOutputStream(socketOutputStream));
        tempSerializator.restoreInt();       //First value is read and ignored
        // This is the only identity the client presents; it selects the KeyPair used below.
        requestCommunicatorId = tempSerializator.restoreInt(); //Id

        byte[] serverRandKey = MyJseRandom.getSingleton().generateRandomBytes(Constants.RANDOM_KEY_LENGTH);
        // The server nonce is sent before the client's nonce is read, so the two sides do not
        // deadlock waiting on each other.
        tempSerializator.storeByteArray(serverRandKey);
        tempSerializator.flush();

        byte[] clientRandKey = tempSerializator.restoreByteArray();
        // Exact equality rejects both short and oversized nonces before any key lookup.
        if (clientRandKey.length != Constants.RANDOM_KEY_LENGTH) {
            throw new ResponseCommunicatorSecurityException("SECURITY ERROR: Wrong key length of received key:" + clientRandKey.length);
        }

        //PHASE 2
        KeyPair keyPair = responseCommunicator.getKeyPair(requestCommunicatorId);
        // An unknown id is reported as a security failure, and no encrypted stream is built.
        if (keyPair == null) {
            throw new ResponseCommunicatorSecurityException("SECURITY ERROR: No keypair found for requestCommunicatorId:" + requestCommunicatorId);
        }

        //Hash the keys using the random keys
        MD5 md5 = new MD5();

        md5.update(keyPair.getReceivingKey());
        md5.update(clientRandKey);
        md5.update(serverRandKey);
        // This uses the stored receiving key first, then the client nonce, then the server nonce.
        byte[] finalReceivingKey = md5.digest();

        // The same MD5 object is used again right after digest() for the transmitting key.
        md5.update(keyPair.getTransmitingKey());
        md5.update(clientRandKey);
        md5.update(serverRandKey);
        byte[] finalTransmitingKey = md5.digest();

        //Continue with encrypted communtication
        RC4 receivingAlgorithm = new RC4(finalReceivingKey, true);
        RC4 transmitingAlgorithm = new RC4(finalTransmitingKey, true);
        // These layers wrap the same raw streams as the handshake. The unbuffered DataInputStream
        // read nothing ahead, so the first encrypted byte is still unread.
        MySerializator serializator = new MyJseSerializator(
                new DataInputStream(new BufferedInputStream(new MyJseEncryptedInputStream(socketInputStream, receivingAlgorithm))),
                new DataOutputStream(new BufferedOutputStream(new MyJseEncryptedOutputStream(socketOutputStream, transmitingAlgorithm))));

        return serializator;
    }

    /**
     * This is public so the watcher thread can call it. Closing the socket makes a read blocked in
     * the handler thread throw, which ends run.
     */
    public void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                logger.error("Error closing socket.", e);
            }
        }
    }
}
