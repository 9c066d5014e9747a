/*
 * Shared constants for PolicyLoader: the tag names it compares against parser tag names, and the
 * integer types it stores in PolicyTextViewData for each recognized element.
 */
package com.hihonor.detectrepair.remotediagnosis.ui.policy;

/**
 * Privacy policy tag names and element types
 */
public class PolicyEx {
    /**
     * All tags use lowercase
     */
    protected static final String H1 = "h1";
    protected static final String H2 = "h2";
    protected static final String P_TAG = "p";
    protected static final String SMALL = "small";
    protected static final String CENTER = "center";
    protected static final String STRONG = "strong";
    protected static final String H3 = "h3";
    protected static final String TABLE = "table";
    protected static final String OPTIONAL = "optional";
    protected static final String TR = "tr";
    protected static final String TD = "td";
    protected static final String OPTIONAL_AREA = "optionalArea";
    /**
     * Define the element type.
     */
    protected static final int H1_TYPE = 0;
    protected static final int H2_TYPE = 1;
    protected static final int P_TYPE = 2;
    protected static final int SMALL_TYPE = 3;
    protected static final int CENTER_TYPE = 4;
    protected static final int STRONG_TYPE = 5;
    protected static final int H3_TYPE = 6;
    /**
     * Table entries are not created from the start tag; the loader builds them when the table's
     * end tag arrives.
     */
    protected static final int TABLE_TYPE = 7;
    protected static final int TR_TYPE = 8;
}
