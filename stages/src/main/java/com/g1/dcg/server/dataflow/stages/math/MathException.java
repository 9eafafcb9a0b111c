package com.g1.dcg.server.dataflow.stages.math;

/**
 * Thrown when a math expression cannot be set up or evaluated.
 */
@SuppressWarnings("serial")
public class MathException extends Exception {

    /**
     * Checked exception, so callers must handle both setup and evaluation failures.
     */
    public MathException(String message) {
        super(message);
    }

    public MathException(Throwable cause) {
        super(cause);
    }

    public MathException(String message, Throwable cause) {
        super(message, cause);
    }
}
