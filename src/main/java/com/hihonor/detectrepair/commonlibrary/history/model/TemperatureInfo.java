package com.hihonor.detectrepair.commonlibrary.history.model;

/**
 * Temperature history.
 */
public class TemperatureInfo {
    /**
     * One hour of the temperature chart.
     */
    public static class TempChartByHour {
        private int mConsumption;

        /**
         * Battery consumption in that hour.
         *
         * @param consumption consumption
         */
        public void setConsumption(int consumption) {
            mConsumption = consumption;
        }
    }
}
