/*
 * A checked exception the response handler throws when the key length, key lookup or
 * verification-string check fails. The handler catches it and logs a warning, not an error.
 */
package net.norbedor.myserialization.communicator.response;

/**
 * This is thrown on ResponseCommunicatorHandler when some security check fails.
 */
public class ResponseCommunicatorSecurityException extends Exception {

    private static final long serialVersionUID = 3893193047742311499L;

    public ResponseCommunicatorSecurityException() {
    }

    public ResponseCommunicatorSecurityException(String message) {
        super(message);
    }

    public ResponseCommunicatorSecurityException(Throwable cause) {
        super(cause);
    }

    public ResponseCommunicatorSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
