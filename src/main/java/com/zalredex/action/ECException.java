package com.zalredex.action;

/**
 * 业务异常：ActionProcessor answers it as a warning carrying its message, not as an error.
 */
public class ECException extends RuntimeException {

    public ECException(String message) {
        super(message);
    }

    public ECException(String message, Throwable cause) {
        super(message, cause);
    }
}
