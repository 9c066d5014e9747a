package com.hihonor.detectrepair.commonlibrary.history.database.hiview;

/**
 * Event ids and map keys of the event history read per module.
 */
public class HiViewUtil {
    /**
     * Key of the battery capacity records in ObtainDataFromHiView.getListEvents().
     */
    public static final int BATTERY_BATCAP_INDEX = 0;

    /**
     * Battery capacity event: parameters BATCAP (design), CAPFCC (full charge), CHCYC (cycles) and
     * CHINT (time of the charge, "yyyy-MM-dd HH:mm:ss").
     */
    public static final int EVENT_ID_BATTERY_CAPACITY = 920002001;

    private HiViewUtil() {
    }
}
