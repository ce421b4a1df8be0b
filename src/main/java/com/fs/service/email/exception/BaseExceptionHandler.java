/*
 * Gives REST controllers one error shape: Spring calls this handler for a thrown BaseException,
 * and the caller reads the code and message from the same fields a successful reply uses.
 */
package com.fs.service.email.exception;

import com.fs.service.email.model.payload.response.GeneralResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a BaseException with its httpStatus and a failed GeneralResponse.
 */
@RestControllerAdvice
public class BaseExceptionHandler {

    @ExceptionHandler(BaseException.class)
    public ResponseEntity<GeneralResponse> handle(BaseException exception) {
        // The data field stays null here, and the message is the exception's own text, so callers
        // see whatever message the thrower passed in.
        return ResponseEntity.status(exception.getHttpStatus()).body(GeneralResponse.builder()
                .success(false).code(exception.getCode()).message(exception.getMessage()).build());
    }
}
