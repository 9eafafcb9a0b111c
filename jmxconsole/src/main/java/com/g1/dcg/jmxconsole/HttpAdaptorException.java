package com.g1.dcg.jmxconsole;

/**
 * Exception wrapping application-level exceptions of the JMX console.
 * Used for wrapping parameter conversion problems and the like.
 */
public class HttpAdaptorException extends Exception {

    /**
     * Thrown when no matching operation or writable attribute exists; the controllers catch it for
     * the error view.
     */
    public HttpAdaptorException(String message) {
        super(message);
    }
    public HttpAdaptorException(Throwable cause) {
        super(cause);
    }
    public HttpAdaptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
