package com.hihonor.detectrepair.commonlibrary.connection;

/**
 * Outcome of a request: succ receives a message string, and fail receives a NetError.
 */
public interface HttpCallBack {
    /**
     * succ
     *
     * @param msg String
     */
    void succ(String msg);

    /**
     * fail
     *
     * @param msg NetError
     */
    void fail(NetError msg);
}
