package com.hihonor.detectrepair.commonlibrary.connection.callback;

/**
 * Receives the reply of a server request sent through ConnectionService.ServerConnector. It is
 * called on the service's worker thread, not on the main thread.
 */
public interface ConnectorCallback {
    /**
     * onServerResponse
     *
     * @param response the JSON reply of the server, or {"status":"error","error_code":N} when the
     *     request failed
     */
    void onServerResponse(String response);
}
