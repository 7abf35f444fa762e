package com.weldaza.fma.exception;

/**
 * An error the app reports to the user: the server's error code and message, or a message of the
 * app's own.
 */
public class ApplicationException extends Exception {

    private final String errorCode;
    private final String userMessage;

    /**
     * @param msg       what went wrong, for the log
     * @param errorCode the server's error code
     * @param message   the server's message, shown to the user
     */
    public ApplicationException(String msg, String errorCode, String message) {
        super(msg);
        this.errorCode = errorCode;
        this.userMessage = message;
    }

    public ApplicationException(String message) {
        this(message, null, message);
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return userMessage;
    }
}
