/*
 * Process-wide flag for whether a field run is going. SplashActivity sets it at start and clears
 * it at the end of the run or when destroyed.
 */
package com.hihonor.detectrepair.fielddiagnosis.util;

/**
 * 现场诊断测试运行状态
 */
public class TestUtils {
    private static volatile boolean sIsRunningTest = false;

    private TestUtils() {
    }

    public static boolean getIsRunningTest() {
        return sIsRunningTest;
    }

    public static void setIsRunningTest(boolean isRunningTest) {
        sIsRunningTest = isRunningTest;
    }
}
