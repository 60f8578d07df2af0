/*
 * Runs as a listening thread on a port bound in the constructor. It starts one
 * ResponseCommunicatorHandler thread for each accepted connection. Handlers call back into this
 * object to find the listener registered for a RequestType and the KeyPair for a client id. Both
 * lookups go through shared tables that other threads may change while the server runs.
 */
package net.norbedor.myserialization.communicator.response;

import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import net.norbedor.crypt.KeyPair;
import net.norbedor.myserialization.communicator.request.RequestType;

public class ResponseCommunicator extends Thread {

    private boolean                             running = false;
    private MyLoggerInterface                   logger;
    private KeyPairHandler                      keyPairHandler;
    private int                                 socketTimeout;
    private long                                watcherTimeout;
    private Hashtable<RequestType, ResponseCommunicatorListener> listeners;
    private ServerSocket                        serverSocket;

    public ResponseCommunicator(MyLoggerInterface logger, int listenPort, KeyPairHandler keyPairHandler, int socketTimeout, long watcherTimeout) throws IOException {
        super("ResponseCommunicator:" + listenPort + " with " + keyPairHandler);
        // As a non-daemon thread, it keeps the JVM alive while the accept loop runs.
        setDaemon(false);

        this.logger = logger;
        this.keyPairHandler = keyPairHandler;
        this.socketTimeout = socketTimeout;
        this.watcherTimeout = watcherTimeout;
        listeners = new Hashtable<RequestType, ResponseCommunicatorListener>();
        // Binding here makes a port already in use fail construction with IOException, before the
        // thread is started.
        serverSocket = new ServerSocket(listenPort);
    }

    public ResponseCommunicator(MyLoggerInterface logger, int listenPort, KeyPairHandler keyPairHandler) throws IOException {
        // Defaults are 60000 ms per socket read and 3600000 ms (one hour) before the watcher
        // forces a handler's connection closed.
        this(logger, listenPort, keyPairHandler, 60000, 3600000L);
    }

    /**
     * Registering a second listener for the same type replaces the first. Hashtable rejects a null
     * key or listener with NullPointerException.
     */
    public void registerResponseCommunicatorListener(RequestType requestType, ResponseCommunicatorListener listener) {
        listeners.put(requestType, listener);
    }

    public ResponseCommunicatorListener getResponseCommunicatorListener(RequestType requestType) {
        return listeners.get(requestType);
    }

    public KeyPair getKeyPair(int requestCommunicatorId) {
        return keyPairHandler.getKey(requestCommunicatorId);
    }

    @Override
    public void run() {
        logger.info("Responce communicator service started successfully at: '" + serverSocket.getLocalSocketAddress() + "' with " + keyPairHandler + " and " + listeners.size() + " listeners");
        running = true;

        while (running) {
            Socket clientSocket;
            try {
                // Blocks until a client connects, because no timeout is set on the server socket.
                clientSocket = serverSocket.accept();
            } catch (Exception e) {
                logger.error("CRITICAL: Error accepting connections. Stalling for 20 sec and retrying.", e);
                try {
                    // The 20 s pause keeps a persistent accept failure from turning into a tight
                    // loop of errors.
                    Thread.sleep(20000);
                } catch (InterruptedException e1) {
                }
                continue;
            }

            // Ownership of clientSocket passes to the handler, which closes it. The loop returns
            // to accept at once, without waiting for the handler.
            Thread resCommHandler = new ResponseCommunicatorHandler(logger, this, clientSocket, socketTimeout, watcherTimeout);
            resCommHandler.start();
        }
        logger.warning("Responce communicator service stopped.");
    }
}
