package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * RawUsbDevice: a connect (state 1) or disconnect (state 0) of a USB (OTG) device.
 */
public class RawUsbDevice {
    /**
     * table name
     */
    public static final String TABLE_NAME = "raw_usb_device";

    private final String mProduct;
    private final long mTimestamp;
    private final String mFormattedTimestamp;
    private final int mState;

    private RawUsbDevice(@NonNull Cursor cursor) {
        mProduct = DubaiUtil.getStringSafely(cursor, "product", "");
        mTimestamp = DubaiUtil.getLongSafely(cursor, "timestamp", 0L);
        mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, "formatted_timestamp", "");
        mState = DubaiUtil.getIntSafely(cursor, "state", -1);
    }

    /**
     * Reads the row the cursor is on.
     *
     * @param cursor cursor
     * @return the row, empty for a null cursor
     */
    public static Optional<RawUsbDevice> getInstance(Cursor cursor) {
        return cursor == null ? Optional.empty() : Optional.of(new RawUsbDevice(cursor));
    }

    public String getProduct() {
        return mProduct;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public int getState() {
        return mState;
    }
}
