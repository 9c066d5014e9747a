/*
 * Holds one row of the app type table: a package name and an integer type code, both read from the
 * cursor's current row through DubaiUtil. Named constants are provided for several type codes.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * RawAppType
 */
public class RawAppType {
    /*
     *应用类型
     * Define application types
     */
    public static final int APP_TYPE_GAME = 5;
    public static final int APP_TYPE_VIDEO = 8;
    public static final int APP_TYPE_IM = 11;
    public static final int APP_TYPE_MUSIC = 12;
    public static final int APP_TYPE_CAMERA = 24;
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_app_type";

    private static final String TAG = "RawAppType";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TYPE = "type";
    /**
     * Stays as the app type when the type column yields its fallback, so -1 also appears when no
     * type could be read.
     */
    private static final int INITIAL_VALUE = -1;

    private String mPackageName = "";
    private int mAppType = INITIAL_VALUE;

    /**
     * Private, so getInstance is the only way to build one.
     */
    private RawAppType(@NonNull Cursor cursor) {
        try {
            mPackageName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, mPackageName);
            mAppType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, mAppType);
        } catch (IllegalArgumentException | IllegalStateException ignore) {
            // On failure, the package name may already be read while the type stays -1.
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * getInstance
     *
     * @param cursor cursor
     * @return Optional<RawAppType> RawAppType
     */
    public static Optional<RawAppType> getInstance(@NonNull Cursor cursor) {
        // Optional.of receives a new object, so the result is never empty.
        return Optional.of(new RawAppType(cursor));
    }

    /**
     * getPackageName
     *
     * @return String packageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * getAppType
     *
     * @return int appType
     */
    public int getAppType() {
        return mAppType;
    }
}
