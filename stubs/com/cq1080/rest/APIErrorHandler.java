/*
 * Stand-in for the shared framework's error handling, which is not to be had:
 * turns an APIError into an API body with its code and message.
 */
package com.cq1080.rest;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class APIErrorHandler {

    @ExceptionHandler(APIError.class)
    public API<Void> handle(APIError error) {
        return new API<>(error.getCode(), error.getMessage(), null);
    }
}
