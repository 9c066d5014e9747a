/*
 * Runs detection items through the DetectionManager singleton and forwards their results to the
 * attached DetectionUi instances. Configuration records come from a DetectionLoader and are cached
 * and replayed to the UIs in the same way as in QuickPresenter. Before a batch starts,
 * startDetections rebuilds mResultCache with the records of the requested items. Its callback
 * forwards only results whose item is a key in that cache and does nothing when the batch
 * finishes.
 */
package com.hihonor.detectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.DetectionManager;
import com.hihonor.detectrepair.records.DetectionLoader;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.DetectionUi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * simple fault detect all items
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class SimplePresenter implements DmPresenter {
    private static final String TAG = "SimplePresenter";
    private static final int LIST_SIZE = 10;
    private static final int MAP_SIZE = 10;
    /**
     * This empty array serves only as a monitor guarding every access to mUis.
     */
    private final byte[] mUiLocks = new byte[0];
    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);
    private DetectionLoader mDetectionLoader;
    private DetectionManager mDetectionManager;
    private List<DetectionRecord> mDetectionRecords;
    /**
     * Holds the requested items of the current batch that have a loaded record; the callback
     * checks only its keys.
     */
    private Map<String, DetectionRecord> mResultCache;

    /**
     * SimplePresenter Constructor
     *
     * @param context context
     */
    public SimplePresenter(Context context) {
        mDetectionManager = DetectionManager.getInstance();
        mDetectionLoader = new DetectionLoader(this, context, false);
        mDetectionRecords = new ArrayList<>(LIST_SIZE);
        mResultCache = new HashMap<>(MAP_SIZE);
    }

    /**
     * Scans the records linearly and returns the first record whose name matches. Before
     * configuration loads, the list is empty, so every lookup is empty.
     */
    private Optional<DetectionRecord> findRecord(String atomicItem) {
        for (DetectionRecord record : mDetectionRecords) {
            if (record.getName().equals(atomicItem)) {
                return Optional.ofNullable(record);
            }
        }
        Log.i(TAG, "no matching record was found in mDetectionRecords for item " + atomicItem);
        return Optional.empty();
    }

    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> detectItems) {
        // A null load returns without notifying the UIs. An empty load keeps the current records
        // but still notifies them.
        if (detectItems == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + detectItems.size());
        if (detectItems.size() > 0) {
            mDetectionRecords = detectItems;
        }
        uiOnItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi detectionUi) {
        synchronized (mUiLocks) {
            mUis.add(detectionUi);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi detectionUi) {
        synchronized (mUiLocks) {
            if (mUis.contains(detectionUi)) {
                mUis.remove(detectionUi);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
    }

    @Override
    public void loadConfig() {
        // Empty records start an asynchronous load. Otherwise the current records are replayed to
        // the UIs at once.
        if (mDetectionRecords != null) {
            if (mDetectionRecords.isEmpty()) {
                mDetectionLoader.startLoadConfigurations();
            } else {
                uiOnItemsLoadComplete();
            }
        } else {
            uiOnItemsLoadComplete();
        }
    }

    @Override
    public void startDetection(String atomicItem) {
        // A single-item run leaves mResultCache unchanged, so its result reaches the UIs only if
        // the item is still cached from the last batch.
        mDetectionManager.startSpecificDetection(atomicItem, new DetectionCallBack());
    }

    @Override
    public void startDetections(List<String> atomicItems) {
        Log.i(TAG, "detection started, containing " + atomicItems.size() + " items");
        // Clearing first drops the previous batch, so late results from it are no longer
        // forwarded.
        mResultCache.clear();
        for (String atomic : atomicItems) {
            DetectionRecord record = findRecord(atomic).orElse(null);
            if (record != null) {
                mResultCache.put(atomic, record);
            } else {
                // An item without a record is still passed to the manager below, but its result is
                // not shown.
                Log.e(TAG, "no record of id : " + atomic + " is found.");
            }
        }
        mDetectionManager.startDetections(atomicItems, new DetectionCallBack());
    }

    @Override
    public void loadDetectItem(String mFaultId) {
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(DetectionUi::onUploadDetectionResult);
        }
    }

    private void uiUpdateDetectionResult(String atomicItem, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach(detectionUi -> detectionUi.updateDetectionResult(atomicItem, result));
        }
    }

    private void uiOnItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach(detectionUi -> detectionUi.onItemsLoadComplete(mDetectionRecords));
        }
    }

    class DetectionCallBack implements DetectionListenerInterface {
        @Override
        public void onDetectionComplete(String atomicItem, ResultRecord result) {
            Log.i(TAG, "detection " + atomicItem + " complete for result : " + result);
            // Results for uncached items are only logged.
            if (!mResultCache.containsKey(atomicItem)) {
                Log.i(TAG, "cache does not contain the item : " + atomicItem);
            } else {
                uiUpdateDetectionResult(atomicItem, result);
            }
        }

        @Override
        public void onDetectionBegin(String itemName) {
        }

        @Override
        public void onFinished() {
            // Unlike QuickPresenter, finishing triggers no second pass.
            Log.i(TAG, "onFinished");
        }

    }

}
