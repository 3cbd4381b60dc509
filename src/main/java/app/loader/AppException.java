package app.loader;

import app.errors.ErrorMessages;

/**
 * Thrown to indicate an application failure.
 */
public class AppException extends RuntimeException {

    /**
     * Constructs an <code>AppException</code> with <code>null</code>
     * as its error detail message.
     */
    public AppException() {
        super();
    }

    /**
     * Constructs an <code>AppException</code> with the specified detail message.
     *
     * @param message The detail message (which is saved for later retrieval by the
     *                {@link #getMessage()} method)
     */
    public AppException(String message) {
        super(message);
    }

    /**
     * Used for an OutOfMemoryError caught by the loader. The copied stack trace points at the
     * original failure rather than at this constructor, and the message may be null.
     */
    public AppException(String message, StackTraceElement[] stackTraceElements) {
        this(message);
        setStackTrace(stackTraceElements);
    }

    /**
     * Constructs an <code>AppException</code> instance with a particular message, based on error message ids.
     *
     * @param errorCode The code of error for message
     */
    public AppException(int errorCode) {
        super(ErrorMessages.getMessage(errorCode));
    }
}
