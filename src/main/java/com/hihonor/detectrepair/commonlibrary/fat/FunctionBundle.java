package com.hihonor.detectrepair.commonlibrary.fat;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.EventInfo;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.ObtainEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data the rules read: logged events, fetched once per event id and period while the rules run.
 */
public class FunctionBundle {
    private Context mContext;

    private Map<String, List<?>> mEventMap = new HashMap<>(10);

    public FunctionBundle(Context context) {
        mContext = context;
    }

    /**
     * how often the event was logged in the last days
     *
     * @param eventId the logged event id
     * @param period the days looked back
     * @return the count
     */
    public synchronized int getEventCount(int eventId, int period) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setEventId(eventId);
        eventInfo.setPeriod(period);
        String startTime = eventInfo.getStartTime();
        String key = eventId + "@" + startTime;
        List<?> events = mEventMap.get(key);
        if (events == null) {
            events = ObtainEvent.getEventList(mContext, eventId, startTime);
            mEventMap.put(key, events);
        }
        return events == null ? 0 : events.size();
    }

    /**
     * drop the fetched events
     */
    public synchronized void releaseEventMap() {
        mEventMap.clear();
    }
}
