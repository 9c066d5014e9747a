/*
 * Builds, once per process, one usage record per feature from a week of device power data read
 * through ObtainChartDataFromDubai. The features are Wi-Fi AP, Wi-Fi P2P GO, screen-off AOD,
 * wireless reverse charging, OTG USB devices and maximum media volume. The constructor runs six
 * handlers in a fixed order. Each handler buckets its rows by a day key from
 * DubaiHiViewUtils.dateForIndexByDay, sums milliseconds (and energy where the table has it),
 * converts the sums with RearrangeUtils and appends a SettingInfoCheckRecord through
 * addAllSettingInfoList. The AOD, P2P and max-audio handlers also keep the latest day whose
 * minutes exceed a configured threshold, which the getters expose.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.hihonor.detectrepair.commonbase.utils.DubaiHiViewUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据dubai数据整理数据
 *
 */
public class DubaiSettingInfoRearrange {
    private static final String TAG = "DubaiSettingInfoRearrange";

    private static final String SCREEN_OFF_AOD = "screen_off_aod";

    /**
     * Display rows count toward AOD only when their name equals this string exactly, asterisks
     * included.
     */
    private static final String NAME_SCREEN_OFF_AOD = "*screen_off_aod*";

    private static final String SYMBOL = "*";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Zero is both the starting value of every daily sum and the "no timestamp seen yet" marker in
     * the start/end pairing loops, so a real timestamp of 0 cannot open or close a session.
     */
    private static final long DEFAULT_LONG_VALUE = 0L;

    /**
     * Max-audio rows count only when state is 1, stream is 3 and the volume lies in 13..15
     * inclusive; rows outside any of these are dropped.
     */
    private static final int MAX_AUDIO_STATE = 1;

    private static final int MAX_AUDIO_STREAM = 3;

    private static final int MAX_AUDIO_LOW = 13;

    private static final int MAX_AUDIO_HIGH = 15;

    /**
     * Status values that open (1) and close (0) a session in reverse-charge and USB rows; any
     * other value changes neither pending timestamp.
     */
    private static final int START_STATE = 1;
    private static final int END_STATE = 0;

    /**
     * Rows from the AOD, P2P and max-audio tables are kept only when their charge field equals
     * this value.
     */
    private static final int DISCHARGE_STATE = 0;

    /**
     * Six handlers each add at most one record, so six slots hold them all without growing.
     */
    private static final int DEFAULT_SIZE = 6;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DubaiSettingInfoRearrange sDubaiSettingInfoRearrange;

    /**
     * Filled in handler order: AP, P2P, AOD, reverse charge, OTG, max audio. Stays null when the
     * constructor got a null context.
     */
    private List<SettingInfoCheckRecord> mAllSettingInfoRecords;
    /**
     * Each of these three lists stays null until its handler gets non-null input; afterwards it
     * holds zero or one day key.
     */
    private List<String> mMaxAudioExDates;
    private List<String> mAodExDates;
    private List<String> mWifiP2pExDates;

    /**
     * All work happens here, so the data is read once and frozen for the singleton's lifetime;
     * later changes in the database are not seen.
     */
    private DubaiSettingInfoRearrange(Context context) {
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null.");
            return;
        }

        mAllSettingInfoRecords = new ArrayList<>(DEFAULT_SIZE);
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        // Call order fixes the order of records in mAllSettingInfoRecords, and so the order
        // callers of getAllSettingInfoRecords receive them in.
        handleWifiApFromDatabase(obtainChartDataFromDubai.getDetailedWifiApInWeekMap());
        handleWifiP2pGoFromDatabase(obtainChartDataFromDubai.getDetailedWifiP2pWeekList());
        handleAodFromDatabase(obtainChartDataFromDubai.getDetailedApplicationsDisplayWeekMap());
        handleReverseCharging(obtainChartDataFromDubai.getRawReverseChargeWeekList());
        handleOtgFromDatabase(obtainChartDataFromDubai.getRawUsbDeviceWeekList());
        handleMaxAudioFromDatabase(obtainChartDataFromDubai.getRawForwardAudioVolumeWeekMap());
    }

    /**
     * Groups reverse-charge events by day key, sorts each day's events by timestamp, pairs
     * start/end events into per-day millisecond totals, then stores the totals as whole minutes
     * with no energy map.
     */
    private void handleReverseCharging(List<RawWirelessReverseCharge> weekAllReverseCharging) {
        if (NullUtil.isNull(weekAllReverseCharging)) {
            return;
        }

        Map<String, List<RawWirelessReverseCharge>> reverseChargeListMap = new HashMap<>(16);
        for (RawWirelessReverseCharge rawWirelessReverseCharge : weekAllReverseCharging) {
            String currentDate = DubaiHiViewUtils.dateForIndexByDay(
                    rawWirelessReverseCharge.getFormattedTimestamp());
            // A new list is made for an unseen day; the put below stores it, so later events of
            // the same day append to it.
            List<RawWirelessReverseCharge> reverseChargeList =
                    reverseChargeListMap.getOrDefault(currentDate, new ArrayList<>(16));
            reverseChargeList.add(rawWirelessReverseCharge);
            reverseChargeListMap.put(currentDate, reverseChargeList);
        }

        Map<String, Long> reverseChargeDurationMap = new HashMap<>(16);
        for (Map.Entry<String, List<RawWirelessReverseCharge>> reverseChargeEntry :
                reverseChargeListMap.entrySet()) {
            List<RawWirelessReverseCharge> reverseChargeList = reverseChargeEntry.getValue();
            // Pairing walks events in order, so the sort is required; without it an end that
            // precedes its start in the list would be skipped.
            reverseChargeList.sort(Comparator.comparingLong(RawWirelessReverseCharge::getTimestamp));
            analiseWirelessReCharge(reverseChargeList, reverseChargeDurationMap);
        }

        Map<String, Integer> reverseChargeDurationMapMin =
                RearrangeUtils.convertDurationMin(reverseChargeDurationMap);
        addAllSettingInfoList(R.string.csmp_setting_info_wireless_charge, reverseChargeDurationMapMin,
                null);
    }

    /**
     * Adds each matched start/end pair's length to durationMap under the day key of the event that
     * closes the pair. A repeated start overwrites the pending one, so the latest start before an
     * end is used. Example: start@1000, end@4000, start@5000, end@6500 gives 3000 + 1500 = 4500
     * ms.
     */
    private void analiseWirelessReCharge(List<RawWirelessReverseCharge> rawWirelessReverseCharges,
            Map<String, Long> durationMap) {
        if (NullUtil.isNull(rawWirelessReverseCharges)) {
            return;
        }

        long startTime = DEFAULT_LONG_VALUE;
        long endTime = DEFAULT_LONG_VALUE;
        for (RawWirelessReverseCharge rawWirelessReverseCharge : rawWirelessReverseCharges) {
            long timestamp = rawWirelessReverseCharge.getTimestamp();
            String currentDate = DubaiHiViewUtils.dateForIndexByDay(
                    rawWirelessReverseCharge.getFormattedTimestamp());
            int status = rawWirelessReverseCharge.getStatus();
            if (status == START_STATE) {
                startTime = timestamp;
            }
            if (status == END_STATE) {
                endTime = timestamp;
            }

            // An end with no start, or an end earlier than the pending start, contributes nothing;
            // the loop just waits for more events.
            if (startTime == DEFAULT_LONG_VALUE || endTime == DEFAULT_LONG_VALUE
                    || endTime < startTime) {
                continue;
            }

            long duration = durationMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE) + endTime - startTime;
            durationMap.put(currentDate, duration);

            // the pair is counted, look for the next start/end pair
            startTime = DEFAULT_LONG_VALUE;
            endTime = DEFAULT_LONG_VALUE;
        }
    }

    /**
     * Unlike reverse charging, OTG events are first grouped by product name, so each device's
     * connects and disconnects are paired separately. All products then add into one per-day map,
     * so a day's minutes are the sum over devices.
     */
    private void handleOtgFromDatabase(List<RawUsbDevice> allOtgData) {
        if (NullUtil.isNull(allOtgData)) {
            return;
        }

        Map<String, List<RawUsbDevice>> usbDeviceMap = new HashMap<>(16);
        for (RawUsbDevice rawUsbDevice : allOtgData) {
            String product = rawUsbDevice.getProduct();
            // A null product is a valid HashMap key, so such events are grouped together rather
            // than dropped.
            List<RawUsbDevice> rawUsbDevices = usbDeviceMap.get(product);
            if (rawUsbDevices == null) {
                rawUsbDevices = new ArrayList<>(16);
            }
            rawUsbDevices.add(rawUsbDevice);
            usbDeviceMap.put(product, rawUsbDevices);
        }

        Map<String, Long> durationMap = new HashMap<>(16);
        for (Map.Entry<String, List<RawUsbDevice>> usbDeviceEntry : usbDeviceMap.entrySet()) {
            List<RawUsbDevice> usbDevices = usbDeviceEntry.getValue();
            // Sorting per product puts each device's events in time order before pairing.
            usbDevices.sort(Comparator.comparingLong(RawUsbDevice::getTimestamp));

            analiseOtg(usbDevices, durationMap);
        }

        Map<String, Integer> convertDurationMap = RearrangeUtils.convertDurationMin(durationMap);
        addAllSettingInfoList(R.string.csmp_setting_info_otg, convertDurationMap, null);
    }

    /**
     * Same pairing rule as analiseWirelessReCharge, but reads getState; a pair's length goes to
     * the day of its closing event and is added to what other products already put there.
     */
    private void analiseOtg(List<RawUsbDevice> rawUsbDevices, Map<String, Long> durationMap) {
        if (NullUtil.isNull(rawUsbDevices)) {
            Log.e(TAG, "rawUsbDevices is null or empty.");
            return;
        }

        long startTime = DEFAULT_LONG_VALUE;
        long endTime = DEFAULT_LONG_VALUE;
        for (RawUsbDevice rawUsbDevice : rawUsbDevices) {
            long timestamp = rawUsbDevice.getTimestamp();
            String currentDate = DubaiHiViewUtils.dateForIndexByDay(rawUsbDevice.getFormattedTimestamp());
            int state = rawUsbDevice.getState();
            if (state == START_STATE) {
                startTime = timestamp;
            }
            if (state == END_STATE) {
                endTime = timestamp;
            }

            if (startTime == DEFAULT_LONG_VALUE || endTime == DEFAULT_LONG_VALUE || endTime < startTime) {
                continue;
            }

            long duration = durationMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE) + endTime - startTime;
            durationMap.put(currentDate, duration);

            // the pair is counted, look for the next start/end pair
            startTime = DEFAULT_LONG_VALUE;
            endTime = DEFAULT_LONG_VALUE;
        }
    }

    /**
     * Flattens all map values (the Long keys are not used), keeps only rows passing the charge,
     * state, stream and volume filters, and sums end minus start per start day. Example: 12:00:00
     * to 12:30:00 adds 1,800,000 ms, i.e. 30 minutes. The minutes also feed the "max_audio"
     * threshold check.
     */
    private void handleMaxAudioFromDatabase(Map<Long, List<RawForwardAudioVolume>> allMaxAudioData) {
        if (NullUtil.isNull(allMaxAudioData)) {
            return;
        }

        List<RawForwardAudioVolume> aodData = new ArrayList<>();
        for (List<RawForwardAudioVolume> rawForwardAudioVolumes : allMaxAudioData.values()) {
            aodData.addAll(rawForwardAudioVolumes);
        }

        Map<String, Long> durationMap = new HashMap<>(16);
        for (RawForwardAudioVolume rawForwardAudioVolume : aodData) {
            if (rawForwardAudioVolume.getCharge() != DISCHARGE_STATE) {
                continue;
            }

            if (rawForwardAudioVolume.getState() != MAX_AUDIO_STATE) {
                continue;
            }

            if (rawForwardAudioVolume.getStream() != MAX_AUDIO_STREAM) {
                continue;
            }

            int volume = rawForwardAudioVolume.getVolume();
            if (volume < MAX_AUDIO_LOW || volume > MAX_AUDIO_HIGH) {
                continue;
            }

            String startTime = rawForwardAudioVolume.getFormattedStartTime();
            String endTime = rawForwardAudioVolume.getFormattedEndTime();
            String currentDate = DubaiHiViewUtils.dateForIndexByDay(startTime);
            // Both times are parsed from their formatted strings, not from raw timestamps, so the
            // result depends on the "yyyy-MM-dd HH:mm:ss" pattern matching those strings.
            long startStamp =
                    DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
            long endStamp =
                    DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
            long duration = endStamp - startStamp;
            // A row whose end parses earlier than its start is skipped instead of lowering the
            // day's total.
            if (duration < 0) {
                continue;
            }

            String currentDateKey = currentDate;
            long durationValue = duration + durationMap.getOrDefault(currentDateKey, 0L);
            durationMap.put(currentDateKey, durationValue);
        }

        Map<String, Integer> convertDurationMap = RearrangeUtils.convertDurationMin(durationMap);
        addAllSettingInfoList(R.string.csmp_setting_info_max_audio, convertDurationMap, null);
        mMaxAudioExDates = RearrangeUtils.getExceptionData("max_audio", convertDurationMap);
    }

    /**
     * Flattens the map, keeps discharge rows named NAME_SCREEN_OFF_AOD, and sums duration and
     * energy per start day. Energy goes through convertEnergyMah, which divides by 3600. Minutes
     * are also checked against the "aod" threshold.
     */
    private void handleAodFromDatabase(Map<Long, List<DetailedApplicationsDisplay>> applicationsDisplayMap) {
        if (NullUtil.isNull(applicationsDisplayMap)) {
            return;
        }

        List<DetailedApplicationsDisplay> aodData = new ArrayList<>();
        for (List<DetailedApplicationsDisplay> detailedApplicationsDisplays : applicationsDisplayMap.values()) {
            aodData.addAll(detailedApplicationsDisplays);
        }

        Map<String, Long> durationMap = new HashMap<>(16);
        Map<String, Long> energyMap = new HashMap<>(16);
        for (DetailedApplicationsDisplay detailedApplicationsDisplay : aodData) {
            if (detailedApplicationsDisplay.getCharge() != DISCHARGE_STATE) {
                continue;
            }

            if (!NAME_SCREEN_OFF_AOD.equals(detailedApplicationsDisplay.getName())) {
                continue;
            }

            String currentDate =
                    DubaiHiViewUtils.dateForIndexByDay(detailedApplicationsDisplay.getFormattedStartTime());
            long duration = detailedApplicationsDisplay.getDuration();
            long durationValue =
                    duration + durationMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            durationMap.put(currentDate, durationValue);
            long energy = detailedApplicationsDisplay.getEnergy();
            long energyValue = energy + energyMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            energyMap.put(currentDate, energyValue);
        }

        Map<String, Integer> convertDurationMap = RearrangeUtils.convertDurationMin(durationMap);
        Map<String, Long> convertEnergyMap = RearrangeUtils.convertEnergyMah(energyMap);
        addAllSettingInfoList(R.string.csmp_setting_info_aod, convertDurationMap, convertEnergyMap);
        mAodExDates = RearrangeUtils.getExceptionData("aod", convertDurationMap);
    }

    /**
     * Keeps only discharge rows and adds screen-on plus screen-off duration and energy per start
     * day. Example: on 600,000 ms plus off 300,000 ms gives 15 minutes for that day. Minutes also
     * go to the "wifi_p2p_go" threshold check.
     */
    private void handleWifiP2pGoFromDatabase(List<DetailedComponentWifiP2pGo> allDetailedWifiApData) {
        if (NullUtil.isNull(allDetailedWifiApData)) {
            return;
        }

        Map<String, Long> durationMap = new HashMap<>(16);
        Map<String, Long> energyMap = new HashMap<>(16);
        for (DetailedComponentWifiP2pGo detailedComponentWifiP2pGo : allDetailedWifiApData) {
            if (detailedComponentWifiP2pGo.getCharge() != DISCHARGE_STATE) {
                continue;
            }

            String currentDate = DubaiHiViewUtils.dateForIndexByDay(
                    detailedComponentWifiP2pGo.getFormattedStartTime());
            long oneDuration =
                    detailedComponentWifiP2pGo.getScreenOnDuration() + detailedComponentWifiP2pGo.getScreenOffDuration();
            long allDuration = durationMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            durationMap.put(currentDate, oneDuration + allDuration);

            long oneEnergy =
                    detailedComponentWifiP2pGo.getScreenOnEnergy() + detailedComponentWifiP2pGo.getScreenOffEnergy();
            long allEnergy = energyMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            energyMap.put(currentDate, oneEnergy + allEnergy);
        }

        Map<String, Integer> convertDurationMap = RearrangeUtils.convertDurationMin(durationMap);
        Map<String, Long> convertEnergyMap = RearrangeUtils.convertEnergyMah(energyMap);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_p2p, convertDurationMap, convertEnergyMap);
        mWifiP2pExDates =
                RearrangeUtils.getExceptionData("wifi_p2p_go", convertDurationMap);
    }

    /**
     * Same sums as the P2P handler, but with no charge filter, so every AP row counts. No
     * exception dates are derived for this feature.
     */
    private void handleWifiApFromDatabase(Map<Long, List<DetailedWifiAp>> allDetailedWifiApData) {
        if (NullUtil.isNull(allDetailedWifiApData)) {
            return;
        }

        List<DetailedWifiAp> detailedWifiApList = new ArrayList<>();
        for (List<DetailedWifiAp> detailedWifiAps : allDetailedWifiApData.values()) {
            detailedWifiApList.addAll(detailedWifiAps);
        }

        Map<String, Long> durationMap = new HashMap<>(16);
        Map<String, Long> energyMap = new HashMap<>(16);
        for (DetailedWifiAp detailedWifiAp : detailedWifiApList) {
            String currentDate =
                    DubaiHiViewUtils.dateForIndexByDay(detailedWifiAp.getFormattedStartTime());
            long oneDuration = detailedWifiAp.getScreenOnDuration() + detailedWifiAp.getScreenOffDuration();
            long allDuration = durationMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            durationMap.put(currentDate, oneDuration + allDuration);

            long oneEnergy = detailedWifiAp.getScreenOnEnergy() + detailedWifiAp.getScreenOffEnergy();
            long allEnergy = energyMap.getOrDefault(currentDate, DEFAULT_LONG_VALUE);
            energyMap.put(currentDate, oneEnergy + allEnergy);
        }

        Map<String, Integer> convertDurationMap = RearrangeUtils.convertDurationMin(durationMap);
        Map<String, Long> convertEnergyMap = RearrangeUtils.convertEnergyMah(energyMap);
        addAllSettingInfoList(R.string.csmp_setting_info_wifi_ap, convertDurationMap, convertEnergyMap);
    }

    /**
     * Wraps one feature's daily minutes and optional energy into a record keyed by a string
     * resource id. Nothing is added when NullUtil.isNull rejects the duration map. Energy may be
     * null, as for OTG, reverse charge and max audio.
     */
    private void addAllSettingInfoList(int resId, Map<String, Integer> duration, Map<String, Long> energy) {
        if (NullUtil.isNull(duration)) {
            return;
        }

        SettingInfoCheckRecord settingInfoCheckRecord = new SettingInfoCheckRecord();
        settingInfoCheckRecord.setResId(resId);
        settingInfoCheckRecord.setDurations(duration);
        settingInfoCheckRecord.setEnergys(energy);
        mAllSettingInfoRecords.add(settingInfoCheckRecord);
    }

    /**
     * 获取DubaiSettingInfoRearrange单例
     *
     * @param context 上下文
     * @return DubaiSettingInfoRearrange单例
     */
    public static DubaiSettingInfoRearrange getInstance(Context context) {
        // The context is used only by the first call that builds the instance; contexts passed
        // later are ignored.
        if (sDubaiSettingInfoRearrange == null) {
            synchronized (DubaiSettingInfoRearrange.class) {
                if (sDubaiSettingInfoRearrange == null) {
                    sDubaiSettingInfoRearrange = new DubaiSettingInfoRearrange(context);
                }
            }
        }

        return sDubaiSettingInfoRearrange;
    }

    /**
     * 获取最大音量异常日期
     *
     * @return 最大音量异常日期
     */
    public List<String> getMaxAudioExDate() {
        // Holds the latest day above the max-audio threshold, or null when the handler never ran;
        // the internal list is returned as is.
        return mMaxAudioExDates;
    }

    /**
     * 获取息屏显示异常日期
     *
     * @return 息屏显示异常日期
     */
    public List<String> getAodExDate() {
        // Same contract as getMaxAudioExDate, for the "aod" threshold.
        return mAodExDates;
    }

    /**
     * 获取WIFI-P2P热点异常日期
     *
     * @return WIFI-P2P热点异常日期
     */
    public List<String> getWifiP2pExDate() {
        // Same contract as getMaxAudioExDate, for the "wifi_p2p_go" threshold.
        return mWifiP2pExDates;
    }

    /**
     * 获取所有业务体验优化项
     *
     * @return 所有业务体验优化项
     */
    public List<SettingInfoCheckRecord> getAllSettingInfoRecords() {
        // The list is null only when the constructor returned early on a null context; otherwise
        // the live internal list is returned, so changes made by a caller affect every later
        // caller.
        if (NullUtil.isNull(mAllSettingInfoRecords)) {
            return Collections.emptyList();
        }

        return mAllSettingInfoRecords;
    }
}
