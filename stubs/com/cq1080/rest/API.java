/*
 * Stand-in for the shared framework's REST response body, which is not to be had:
 * a code, a message and the data.
 */
package com.cq1080.rest;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class API<T> {

    private int code;

    private String msg;

    private T data;

    public static <T> API<T> ok(T data) {
        return new API<>(200, "ok", data);
    }

    public static <T> API<T> ok() {
        return ok(null);
    }
}
