/*
 * Callback pair for an HTTP request: succ gets the response string, fail gets a NetError.
 */
package com.hihonor.detectrepair.commonbase.connection;

import com.hihonor.detectrepair.commonlibrary.connection.NetError;

public interface HttpCallBack {
    void succ(String response);

    void fail(NetError error);
}
