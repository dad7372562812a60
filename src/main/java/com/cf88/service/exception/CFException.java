package com.cf88.service.exception;

/**
 * Unchecked business exception; a @Transactional caller rolls back when it is thrown.
 */
public class CFException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CFException(String message) {
        super(message);
    }
}
