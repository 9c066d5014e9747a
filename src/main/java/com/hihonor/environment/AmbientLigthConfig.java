/*
 * Holds the default sysfs nodes for calibration data and raw RGB readings, the number of the last
 * scene, and the enums for calibration state, product type and timing mode.
 */
package com.hihonor.environment;

public class AmbientLigthConfig {
    /**
     * Default node used by the executor's one-argument writeInArrayNVData after setProType resets
     * the paths.
     */
    public static final String NVNodeName = "/sys/class/sensors/als_sensor/set_als_under_tp_calidata";
    public static final String RGB_PATH = "/sys/class/sensors/als_sensor/als_calibrate_under_tp";
    /**
     * Scene 5 is the last one: AmbientLightUtil reports the final result only after it passes.
     */
    public static final int FINAL_SCENE = 5;

    public enum CalibrationSate{
        CONTINUE(0),ERRO(1),SUCCESSED(2);

        CalibrationSate(int value) {
            this.value = value;
        }

        private int value;
    }


    /**
     * NONE means not set and makes start throw; NONE, BEIJING and ALL_PRODUCTS all reach the
     * executor's default branch.
     */
    public enum ProductType{
        ELLE_APDS_9253(0),ELLE_AMS_3701(1),ANNA_AMS_3701(2),ANNA_STK_32670(3),NONE(4),BEIJING(5),ALL_PRODUCTS(6);

        ProductType(int value) {
            this.value = value;
        }

        private int value;
    }


    public enum TimeType {
        TIME_30S(0),TIME_70S(1);

        TimeType(int value) {
            this.value = value;
        }

        private int value;
    }
}
