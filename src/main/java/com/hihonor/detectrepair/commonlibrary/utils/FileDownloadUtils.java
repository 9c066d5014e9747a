package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.ConnectionParamsEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs config-version requests and downloads the config package the server points to.
 */
public class FileDownloadUtils {
    private static final String TAG = "FileDownloadUtils";

    /**
     * The signing secret is not in the tree; this placeholder stands for it.
     */
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private static final String HMAC_SHA256 = "HmacSHA256";

    private static final String CHARSET_UTF8 = "UTF-8";

    private static final String LAST_VERSION = "lastversion";

    private static final String TEMP_SUFFIX = ".tmp";

    private static final char EQUAL = '=';

    private static final char AND = '&';

    private static final int TIMEOUT = 30000;

    private static final int DEFAULT_SIZE = 64;

    /**
     * Format parameters for signing: sorted by key, "key=value" joined with '&'.
     *
     * @param params request parameters
     * @return the text to sign
     */
    public String fomatForSignature(Map<String, String> params) {
        StringBuilder builder = new StringBuilder(DEFAULT_SIZE);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append(AND);
            }
            builder.append(entry.getKey()).append(EQUAL).append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Sign a request: HMAC-SHA256 of "method&data&timestamp" with the app secret, Base64.
     *
     * @param method request path
     * @param data formatted parameters
     * @param timestamp request time in milliseconds, also sent with the request
     * @return the signature, empty when signing is not possible
     */
    public Optional<String> getSignature(String method, String data, long timestamp) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            byte[] sign = mac.doFinal((method + AND + data + AND + timestamp).getBytes(StandardCharsets.UTF_8));
            return Optional.of(Base64.getUrlEncoder().withoutPadding().encodeToString(sign));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "sign failed");
            return Optional.empty();
        }
    }

    /**
     * Encode parameters as a form body "key=value&..." with URL-encoded values.
     *
     * @param params request parameters
     * @return the form body
     * @throws UnsupportedEncodingException never for UTF-8
     */
    public String params2URLWithEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(DEFAULT_SIZE);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append(AND);
            }
            builder.append(URLEncoder.encode(entry.getKey(), CHARSET_UTF8)).append(EQUAL)
                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET_UTF8));
        }
        return builder.toString();
    }

    /**
     * Read the server's answer to a version request and, when it names a package to download
     * ({"ver":"2","downloadUrl":"..."}), save it as dir/zipName and keep its version under
     * "lastversion" in the preferences spName. An answer without downloadUrl means the local
     * version is current, and nothing changes.
     *
     * @param response the server's answer
     * @param spName preferences that keep the version
     * @param dir directory of the package
     * @param zipName file name of the package
     */
    public void getLastConfigFile(String response, String spName, String dir, String zipName) {
        String version;
        String downloadUrl;
        try {
            JSONObject json = new JSONObject(response);
            version = json.optString(ConnectionParamsEx.KEY_FILE_VER);
            downloadUrl = json.optString(ConnectionParamsEx.KEY_DOWNLOAD_URL);
        } catch (JSONException e) {
            Log.e(TAG, "config answer is not json");
            return;
        }
        if (downloadUrl.isEmpty()) {
            Log.i(TAG, "config is up to date, version " + version);
            return;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Log.e(TAG, "can not create config dir");
            return;
        }
        File target = new File(dirFile, zipName);
        File temp = new File(dirFile, zipName + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download answered " + connection.getResponseCode());
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "download config failed");
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        BaseApplication.getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
            .putString(LAST_VERSION, version).commit();
        Log.i(TAG, "config downloaded, version " + version);
    }
}
