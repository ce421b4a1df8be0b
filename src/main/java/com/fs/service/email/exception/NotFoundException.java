/*
 * Exception for a missing resource, always using HTTP 404 and taking its message from the given
 * error code.
 */
package com.fs.service.email.exception;

import org.springframework.http.HttpStatus;

public class NotFoundException extends BaseException {
    public NotFoundException(ErrorCode code) {
        super(code, HttpStatus.NOT_FOUND);
    }
}
