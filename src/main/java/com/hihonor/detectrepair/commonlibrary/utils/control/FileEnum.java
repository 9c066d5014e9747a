package com.hihonor.detectrepair.commonlibrary.utils.control;

/**
 * Uploading file type.
 *
 */
public enum FileEnum {
    /**
     * NFF log
     */
    NFF_LOG,
    /**
     * NFF report
     */
    NFF_REPORT
}
