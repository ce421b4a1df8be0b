/*
 * Unchecked exception that carries an HTTP status and an ErrorCode alongside the message, with
 * subclasses fixing the status for common cases. Every constructor sets both fields. Those that
 * omit a status default it to 200 OK, and those that omit a code use GENERAL.
 */
package com.fs.service.email.exception;

import lombok.Getter;
import lombok.Setter;

import org.springframework.http.HttpStatus;

public class BaseException extends RuntimeException {
    private static final long serialVersionUID = -7437234570467024179L;

    @Setter
    @Getter
    private HttpStatus httpStatus;

    @Setter
    @Getter
    private ErrorCode code;

    public BaseException(String message, ErrorCode code, HttpStatus httpStatus, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
        this.code = code;
    }

    /**
     * The message is taken from the code's text, so the code must not be null here.
     */
    public BaseException(ErrorCode code, HttpStatus httpStatus) {
        super(code.getMessage());
        this.httpStatus = httpStatus;
        this.code = code;
    }

    /**
     * The status defaults to OK, not to an error status.
     */
    public BaseException(String message, ErrorCode code) {
        super(message);
        this.code = code;
        this.httpStatus = HttpStatus.OK;
    }

    public BaseException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = ErrorCode.GENERAL;
    }

    public BaseException(String message) {
        super(message);
        this.code = ErrorCode.GENERAL;
        this.httpStatus = HttpStatus.OK;
    }

    @Getter
    public enum ErrorCode {

        ACCESS_RESTRICTIONS("Invalid Access"), INVALID_ACCESS_TOKEN("Invalid Access Token"), GENERAL(
                "General error"), NO_SERVICE_FOUND("No Service Found"), UNABLE_TO_SEND("Unable to send");

        final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        ErrorCode() {
            this.message = "Generic Error";
        }
    }

}
