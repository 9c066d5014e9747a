/*
 * Loads sets of integer call-failure cause codes from an XML asset bundled with the app, and
 * answers whether a given cause belongs to them. Construction reads the device chip type first,
 * then runs the asset through a pull parser. Each CallCauseSet element sets the chip and cause
 * type for the Item elements after it, and only items whose set chip matches the device chip are
 * stored. Callers get the shared object from getInstance and then query it with isNetCallIssue or
 * isImperceptibleCallIssue, which only read the filled sets.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.pm.PackageManager;
import android.util.Xml;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * a Class to get chr call Recovery causes
 */
public class ChrCauseSet {
    private static final String CALL_CAUSE_ASSETS_FILE = "CommunicationCallCause.xml";
    private static final String CS_NET_CAUSE_STR = "csCallNetCause";
    private static final String IMPERCEPTIBLE_CAUSE_STR = "imperceptibleCallCause";
    private static final String IMS_NET_CAUSE_STR = "imsCallNetCause";
    private static final String MTK_CHIP = "MTK";
    private static final String OTHER_CHIP = "OTHER";
    private static final String XML_CALL_CAUSE_SET_TAG = "CallCauseSet";
    private static final String XML_CAUSE_TYPE_TAG = "type";
    private static final String XML_CHIP_TAG = "chip";
    private static final String XML_ITEM_TAG = "Item";
    private static final String XML_ITEM_VALUE_TAG = "value";
    private static final String TAG = "ChrCauseSet";
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final int DEFAULT_MAP_SIZE = 16;
    /**
     * Created on the first getInstance call; later calls return the same object, so the asset is
     * parsed when that first object is built and not again.
     */
    private static ChrCauseSet sInstance;

    private String mChip = "";
    /**
     * Chip and cause type of the most recent CallCauseSet element seen while parsing; they apply
     * to every following Item until the next set element replaces them.
     */
    private String mXmlChip = "";
    private String mXmlCauseType = "";

    private HashSet<Integer> mCsCallNetCause = new HashSet<Integer>(DEFAULT_MAP_SIZE);
    private HashSet<Integer> mImsCallNetCause = new HashSet<>(DEFAULT_MAP_SIZE);
    private HashSet<Integer> mImperceptibleCallCause = new HashSet<>(DEFAULT_MAP_SIZE);

    private ChrCauseSet() {
        // The chip must be known before loading, because parseStartTag compares each set's chip
        // attribute against it to decide whether its items are kept.
        initParas();
        loadCallCuaseAssets();
    }

    public static ChrCauseSet getInstance() {
        if (sInstance == null) {
            sInstance = new ChrCauseSet();
        }
        return sInstance;
    }

    private void initParas() {
        this.mChip = PlatformUtils.getChipType();
    }

    public boolean isImperceptibleCallIssue(Integer cause) {
        return mImperceptibleCallCause.contains(cause);
    }

    public boolean isNetCallIssue(Integer cause) {
        // A cause counts as a network issue if it appears in either the CS or the IMS set, so a
        // code listed only under imsCallNetCause still returns true.
        return mCsCallNetCause.contains(cause) || mImsCallNetCause.contains(cause);
    }

    private void loadCallCuaseAssets() {
        // need close the assets
        InputStream zipStream = null;

        try {
            zipStream =
                BaseApplication.getAppContext()
                    .getPackageManager()
                    .getResourcesForApplication(BaseApplication.getAppContext().getPackageName())
                    .getAssets()
                    .open(CALL_CAUSE_ASSETS_FILE);
            // If the asset cannot be located or opened, the failure is only logged and the sets
            // stay empty, so every query then returns false.
            parseCallCause(zipStream);
        } catch (IOException ioException) {
            Log.e(TAG, "load asset failed");
        } catch (PackageManager.NameNotFoundException nameException) {
            Log.e(TAG, "name is not find");
        } finally {
            // Sits in finally so it runs both on success and after either caught failure.
            FileUtils.closeFileStreamNotThrow(zipStream);
        }
    }

    private void parseCallCause(InputStream inputStream) {
        XmlPullParser pull = Xml.newPullParser();
        try {
            pull.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = pull.getEventType();

            // Only start tags are handled; text, end tags and other events are skipped until
            // END_DOCUMENT. A parse error part way through is logged, and items already added are
            // kept.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        parseStartTag(pull);
                        break;
                    }
                    default:
                        break;
                }
                eventType = pull.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "load xml error");
        }
    }

    private void parseStartTag(XmlPullParser pull) {
        String tagName = pull.getName();
        if (XML_CALL_CAUSE_SET_TAG.equalsIgnoreCase(tagName)) {
            // getAttributeValue returns null for a missing attribute; a null chip never equals the
            // device chip, so that set's items are dropped.
            mXmlChip = pull.getAttributeValue(null, XML_CHIP_TAG);
            mXmlCauseType = pull.getAttributeValue(null, XML_CAUSE_TYPE_TAG);
        }
        if (XML_ITEM_TAG.equalsIgnoreCase(tagName)) {
            String itemValue = pull.getAttributeValue(null, XML_ITEM_VALUE_TAG);
            // The comparison ignores case, so a set whose chip attribute differs from the device
            // chip only in letter case still applies.
            if (mChip.equalsIgnoreCase(mXmlChip)) {
                setOriginValue(itemValue);
            }
        }
    }

    private void setOriginValue(String value) {
        // The value is a comma-separated list; each piece is trimmed and parsed, so "12, 34,56"
        // under csCallNetCause adds 12, 34 and 56 to the CS set. Repeated codes collapse in the
        // set, and a type matching none of the three names stores nothing.
        if (CS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] string = value.split(",");
            for (String str : string) {
                mCsCallNetCause.add(Integer.valueOf(str.trim()));
            }
        }
        if (IMS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] string = value.split(",");
            for (String str : string) {
                mImsCallNetCause.add(Integer.valueOf(str.trim()));
            }
        }
        if (IMPERCEPTIBLE_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            String[] string = value.split(",");
            for (String str : string) {
                mImperceptibleCallCause.add(Integer.valueOf(str.trim()));
            }
        }
    }
}
