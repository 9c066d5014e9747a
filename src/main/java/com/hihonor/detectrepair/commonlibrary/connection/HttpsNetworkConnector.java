package com.hihonor.detectrepair.commonlibrary.connection;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * Sends requests to the server whose base address is configured under "serverUrl" (see
 * UrlConfigUtils); a request path ("/...") is appended to it, a full address is used as it is.
 * Every call runs synchronously on the caller's thread, so it must not be the main thread, and it
 * calls succ (HTTP 200, with the reply body) or fail before it returns, unless a
 * SocketTimeoutException propagates.
 */
public class HttpsNetworkConnector implements NetWorkConnector {
    /**
     * Key of the server base address in the url config.
     */
    public static final String KEY_SERVER_URL = "serverUrl";

    private static final String TAG = "HttpsNetworkConnector";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    private static final int BUFFER_SIZE = 1024;

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data; boundary=";

    private static final String DEFAULT_FILE_FIELD = "file";

    private static final String LINE_END = "\r\n";

    private static final String TWO_HYPHENS = "--";

    private static final String PATH_PREFIX = "/";

    /**
     * Constructor.
     *
     * @param context the caller's context; the requests need nothing of it
     */
    public HttpsNetworkConnector(Context context) {
    }

    /**
     * Sends the form-encoded content with the given HTTP method.
     *
     * @param urlAddress request path, such as "/idap/getLatestVersion"
     * @param type "POST" or "GET"
     * @param content form-encoded body
     * @param httpCallOut receives the reply
     * @throws SocketTimeoutException when the server does not answer in time
     */
    @Override
    public void syncFaultTree(String urlAddress, String type, String content, HttpCallBack httpCallOut)
        throws SocketTimeoutException {
        byte[] body = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        request(urlAddress, type, FORM_CONTENT_TYPE, body, httpCallOut);
    }

    /**
     * Posts the map as multipart form fields; see the four-argument form.
     *
     * @param urlAddress request path
     * @param files the fields
     * @param httpCallOut receives the reply
     * @throws SocketTimeoutException when the server does not answer in time
     */
    @Override
    public void syncUpload(String urlAddress, Map<String, String> files, HttpCallBack httpCallOut)
        throws SocketTimeoutException {
        syncUpload(urlAddress, files, DEFAULT_FILE_FIELD, httpCallOut);
    }

    /**
     * Posts the map as multipart form fields. Null values are left out. When the map holds
     * FILE_PATH, the file at that path is sent instead of the path, under the field zhFileParams and
     * named by the "filename" entry or else by the file itself. When that file can't be read, nothing
     * is sent and httpCallOut fails with HTTP_ERROR_IO.
     *
     * @param urlAddress request path
     * @param files the fields
     * @param zhFileParams name of the field that carries the file
     * @param httpCallOut receives the reply
     * @throws SocketTimeoutException when the server does not answer in time
     */
    @Override
    public void syncUpload(String urlAddress, Map<String, String> files, String zhFileParams,
        HttpCallBack httpCallOut) throws SocketTimeoutException {
        String boundary = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String filePath = null;
        for (Map.Entry<String, String> entry : files.entrySet()) {
            if (ConnectionParamsEx.KEY_FILE_PATH.equals(entry.getKey())) {
                filePath = entry.getValue();
            } else if (entry.getValue() != null) {
                writePart(body, boundary, "name=\"" + entry.getKey() + "\"",
                    entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (filePath != null) {
            File file = new File(filePath);
            String fileName = files.get(ConnectionParamsEx.KEY_FILE_NAME);
            try {
                byte[] content = Files.readAllBytes(file.toPath());
                writePart(body, boundary, "name=\"" + zhFileParams + "\"; filename=\""
                    + (fileName == null ? file.getName() : fileName) + "\"", content);
            } catch (IOException e) {
                Log.w(TAG, "upload file not readable, request not sent");
                NetError error = new NetError();
                error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_IO);
                error.setMsg(e.getMessage());
                httpCallOut.fail(error);
                return;
            }
        }
        writeText(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        request(urlAddress, ConnectionParamsEx.TYPE_POST, MULTIPART_CONTENT_TYPE + boundary, body.toByteArray(),
            httpCallOut);
    }

    private void writePart(ByteArrayOutputStream body, String boundary, String disposition, byte[] content) {
        writeText(body, TWO_HYPHENS + boundary + LINE_END);
        writeText(body, "Content-Disposition: form-data; " + disposition + LINE_END + LINE_END);
        body.write(content, 0, content.length);
        writeText(body, LINE_END);
    }

    private void writeText(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    private void request(String urlAddress, String type, String contentType, byte[] body,
        HttpCallBack httpCallOut) throws SocketTimeoutException {
        NetError error = new NetError();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getFullUrl(urlAddress)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(type);
            if (ConnectionParamsEx.TYPE_POST.equals(type)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String reply;
                try (InputStream in = connection.getInputStream()) {
                    reply = readText(in);
                }
                httpCallOut.succ(reply);
                return;
            }
            Log.e(TAG, "server answered " + code);
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_IO);
            error.setMsg("HTTP " + code);
        } catch (MalformedURLException e) {
            Log.e(TAG, "no valid server address configured");
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_URL);
            error.setMsg(e.getMessage());
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "request timed out");
            throw e;
        } catch (ConnectException | UnknownHostException e) {
            Log.e(TAG, "connect to server failed");
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_CON_NET_FAIL);
            error.setMsg(e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "request io error");
            error.setErrorCode(ConnectionParamsEx.HTTP_ERROR_IO);
            error.setMsg(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        httpCallOut.fail(error);
    }

    private String getFullUrl(String urlAddress) {
        if (urlAddress != null && urlAddress.startsWith(PATH_PREFIX)) {
            return UrlConfigUtils.getUrlFromAssetsByKey(KEY_SERVER_URL) + urlAddress;
        }
        return urlAddress;
    }

    private String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
