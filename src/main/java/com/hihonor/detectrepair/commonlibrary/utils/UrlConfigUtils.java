package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server addresses by key. They come from the asset url_config.json, which a build fills in; the
 * tree holds no address. A Java system property "url_config.<key>" wins over the asset, so a host
 * or a test can point the app at a server of its own.
 */
public class UrlConfigUtils {
    /**
     * Prefix of the system property that overrides a key of the asset.
     */
    public static final String PROPERTY_PREFIX = "url_config.";

    private static final String TAG = "UrlConfigUtils";

    private static final String URL_CONFIG_FILE = "url_config.json";

    private static final String EMPTY_STRING = "";

    private static final int BUFFER_SIZE = 1024;

    private UrlConfigUtils() {
    }

    /**
     * Get the address configured under a key.
     *
     * @param key key such as "serverUrl", "appStoreUrl", "assetPath" or "consumerCnUrl"
     * @return the address, or "" when none is configured
     */
    public static String getUrlFromAssetsByKey(String key) {
        String url = System.getProperty(PROPERTY_PREFIX + key);
        if (url != null) {
            return url;
        }
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "no context to read the url config");
            return EMPTY_STRING;
        }
        try (InputStream in = context.getAssets().open(URL_CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).optString(key, EMPTY_STRING);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read url config failed");
            return EMPTY_STRING;
        }
    }
}
