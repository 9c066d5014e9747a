package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;

/**
 * Base of the gallery checks that look at a picture the user picks: it tells whether the gallery
 * has any picture to pick.
 */
public abstract class PictureDetection extends AbstractDetection {
    private static final String TAG = "PictureDetection";

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag detection flag
     */
    public PictureDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    /**
     * whether the media store holds no picture
     *
     * @return true when there is no picture, or the media store can not be read
     */
    public boolean isGalleryEmpty() {
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            return cursor == null || cursor.getCount() == 0;
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "media store not readable");
            return true;
        }
    }
}
