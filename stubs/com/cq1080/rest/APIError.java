/*
 * Stand-in for the shared framework's API error, which is not to be had:
 * each call stops the request, and APIErrorHandler answers with an API body.
 */
package com.cq1080.rest;

import lombok.Getter;

@Getter
public class APIError extends RuntimeException {

    private final int code;

    public APIError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static void e(String msg) {
        throw new APIError(400, msg);
    }

    public static void NEED_LOGIN() {
        throw new APIError(401, "请先登录");
    }
}
