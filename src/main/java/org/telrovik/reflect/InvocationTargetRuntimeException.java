package org.telrovik.reflect;

/**
 * Unchecked wrapper for a failure inside a reflective call.
 */
public class InvocationTargetRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvocationTargetRuntimeException(Throwable cause) {
        super(cause);
    }

    public InvocationTargetRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
