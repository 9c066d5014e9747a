package com.hihonor.detectrepair.commonlibrary.connection;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Results go to the given HttpCallBack, but a SocketTimeoutException may instead propagate to the
 * caller. Callers therefore handle both paths.
 */
public interface NetWorkConnector {
    /**
     * syncFaultTree
     *
     * @param urlAddress String
     * @param type String
     * @param content String
     * @param httpCallOut HttpCallBack
     * @throws SocketTimeoutException exception
     */
    void syncFaultTree(String urlAddress, String type, String content, HttpCallBack httpCallOut)
        throws SocketTimeoutException;

    /**
     * syncUpload
     *
     * @param urlAddress String
     * @param files Map<String, String>
     * @param httpCallOut HttpCallBack
     * @throws SocketTimeoutException exception
     */
    void syncUpload(String urlAddress, Map<String, String> files, HttpCallBack httpCallOut)
        throws SocketTimeoutException;

    /**
     * syncUpload
     *
     * @param urlAddress String
     * @param files Map<String, String>
     * @param zhFileParams String
     * @param httpCallOut HttpCallBack
     * @throws SocketTimeoutException exception
     */
    void syncUpload(String urlAddress, Map<String, String> files, String zhFileParams, HttpCallBack httpCallOut)
        throws SocketTimeoutException;
}
