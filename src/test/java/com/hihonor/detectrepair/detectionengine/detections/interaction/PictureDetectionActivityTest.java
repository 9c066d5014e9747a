/*
 * Tests the PictureLocation item, which picks a picture through a test media store and checks
 * location. useGallery writes one picture under the app's external files directory and registers
 * Gallery under the MediaStore authority. run builds PictureDetectionActivity from the engine's
 * intent and answers each ACTION_PICK with the gallery's row until the activity finishes. The test
 * first runs with location mode off and expects result 1 with exactly the location-off fault. It
 * then runs with high accuracy and expects result 0, no fault ids and a RESULT_CANCELED activity
 * result.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureDetectionActivityTest {
    /**
     * Fault id expected when the location check runs while location mode is off.
     */
    private static final String LOCATION_OFF_FAULT = "849002010";

    @Test
    public void pickedPictureWithGpsDataPassesTheManualLocationCheckAfterAFailedOne() throws Exception {
        // The picture holds GPS data in both runs, so only the location mode changes between them.
        useGallery(true);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Activity host = Robolectric.setupActivity(Activity.class);
        DetectTaskManager.getInstance().startInteractionDetection("PictureLocation", host, 0, null);
        run(shadowOf(host).getNextStartedActivityForResult().intent);
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        assertEquals(1, saver.getResultOfTestItem("PictureLocation"));
        // The first run must leave exactly one fault id, the location-off one.
        assertEquals(Arrays.asList(LOCATION_OFF_FAULT), saver.getFaultIds("PictureLocation"));

        // the next check is judged on its own
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        DetectTaskManager.getInstance().startInteractionDetection("PictureLocation", host, 0, null);
        Activity activity = run(shadowOf(host).getNextStartedActivityForResult().intent);

        // The second run still ends the activity with RESULT_CANCELED, while its pass is recorded
        // in the saver.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, saver.getResultOfTestItem("PictureLocation"));
        // The fault list is passed as the message, so a failure shows which ids remained.
        assertTrue(saver.getFaultIds("PictureLocation").toString(), saver.getFaultIds("PictureLocation").isEmpty());
    }

    /**
     * Puts one picture, with or without GPS data, in the gallery the picture checks query and pick
     * from.
     *
     * @param hasGps whether the picture holds GPS data
     * @throws IOException when the picture can not be written
     */
    public static void useGallery(boolean hasGps) throws IOException {
        // The picture goes in a DCIM folder under the app's external files directory; the folder
        // may need creating.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/IMG_1.jpg");
        // Either an existing folder or a freshly made one is accepted; a failed mkdirs stops the
        // test here rather than at the write.
        assertTrue(picture.getParentFile().isDirectory() || picture.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A fixed four-byte body; when hasGps is true, ExifInterface later writes its
            // attributes into this same file.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // With hasGps false the file carries no GPS tags at all.
        if (hasGps) {
            ExifInterface exif = new ExifInterface(picture.getPath());
            // Latitude and longitude are given as degree, minute and second rationals, the form
            // these ExifInterface tags take.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,0/1");
            // saveAttributes rewrites the file, so it has to run after the stream above is closed.
            exif.saveAttributes();
        }
        // Set before the provider is registered, because query returns this path for the DATA
        // column.
        Gallery.sPicture = picture.getPath();
        // Registering under MediaStore.AUTHORITY routes resolver queries on MediaStore URIs to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Runs a picture check started by the engine until it ends, picking the gallery's picture
     * when it asks for one.
     *
     * @param started the intent the engine started the check with
     * @return the finished activity
     * @throws InterruptedException when interrupted while waiting
     */
    public static Activity run(Intent started) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(PictureDetectionActivity.class, started).setup().get();
        // Gives up after 200 rounds of about 20 ms each; the assert below then fails the test if
        // the activity is still open.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            // Idling runs work posted to the main looper, and the sleep leaves background threads
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            // Only pick requests are answered; any other started activity is taken off the queue
            // and ignored.
            if (pick != null && Intent.ACTION_PICK.equals(pick.intent.getAction())) {
                shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
            }
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * The media store of the test: one picture, whose id and file path it answers.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; useGallery sets it before
         * registration.
         */
        private static String sPicture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query returns exactly one row shaped by the requested projection, whatever the
            // URI, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // DATA gets the picture path; every other column, including the id, gets the
                // string "1".
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? sPicture : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The other operations do nothing: no type, no inserted URI, and zero rows deleted or
         * updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
