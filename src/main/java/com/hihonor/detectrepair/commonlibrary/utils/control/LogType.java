/*
 * Limits log type strings to the listed codes through lint checks at compile time; the annotation
 * is discarded after compilation.
 */
package com.hihonor.detectrepair.commonlibrary.utils.control;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * LogType.
 */
@StringDef({LogType.ITEM_904, LogType.ITEM_909})
@Retention (RetentionPolicy.SOURCE)
public @interface LogType {
    String ITEM_904 = "904";
    String ITEM_909 = "909";
}
