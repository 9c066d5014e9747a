package com.hihonor.detectrepair.commonlibrary.history.database.hiview;

/**
 * Modules whose event history ObtainDataFromHiView gathers; the ordinal is passed as the module
 * type.
 */
public enum HiViewModuleType {
    BATTERY
}
