package com.hihonor.detectrepair.commonlibrary.history.database.hiview;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the event history of one module, keyed by record kind (for the battery:
 * HiViewUtil.BATTERY_BATCAP_INDEX).
 */
public class ObtainDataFromHiView {
    private static final int INIT_MAP_SIZE = 4;

    private final Map<Integer, List<Event>> mListEvents = new HashMap<>(INIT_MAP_SIZE);

    private ObtainDataFromHiView(Context context, int moduleType, int levelDetect) {
        if (moduleType == HiViewModuleType.BATTERY.ordinal()) {
            mListEvents.put(HiViewUtil.BATTERY_BATCAP_INDEX, ObtainEvent.getEventListAll(context,
                    HiViewUtil.EVENT_ID_BATTERY_CAPACITY, levelDetect));
        }
    }

    /**
     * Reads the events of a module.
     *
     * @param context context
     * @param moduleType ordinal of a HiViewModuleType
     * @param levelDetect number of days back from now
     * @return the gathered events
     */
    public static ObtainDataFromHiView getInstance(Context context, int moduleType, int levelDetect) {
        return new ObtainDataFromHiView(context, moduleType, levelDetect);
    }

    public Map<Integer, List<Event>> getListEvents() {
        return mListEvents;
    }
}
