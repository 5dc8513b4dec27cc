package com.rentalin.app.network.response;

/**
 * Common part of the server's JSON replies: err is 1 for an error and -1 for an expired token.
 */
public class BaseResponse {
    private int err;

    public int getErr() {
        return err;
    }
}
