/*
 * Security exception whose message comes from the error code and whose status is OK.
 */
package com.fs.service.email.exception;

import org.springframework.http.HttpStatus;

public class SecurityException extends BaseException {
    public SecurityException(ErrorCode code) {
        super(code, HttpStatus.OK);
    }
}
