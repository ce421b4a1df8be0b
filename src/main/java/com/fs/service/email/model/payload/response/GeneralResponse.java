/*
 * Envelope for JSON replies: a success flag, an error code and message on failure, and data for a
 * payload such as a config or a client list.
 */
package com.fs.service.email.model.payload.response;

import com.fs.service.email.exception.BaseException;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class GeneralResponse {
    private boolean success;
    private BaseException.ErrorCode code;
    private String message;
    private Object data;
}
