/*
 * Null-or-empty checks for strings, collections, arrays, JSON containers and boxed numbers; every
 * overload treats null as empty and then tests its own kind of emptiness, and Java picks the
 * overload from the argument's declared type.
 */
package com.hihonor.detectrepair.commonbase.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空判断工具类
 */
public class NullUtil {

    private static final String STR_NAN = "NaN";

    private static final String EMPTY_STRING = "";

    private static final String EMPTY_ARRAY = "[]";

    private NullUtil() {
    }

    /**
     * True for a null or zero-length varargs array, or when any single element is null or "", so
     * isNull("a", "") is true; false only when every string is non-empty.
     */
    public static boolean isNull(String... str) {
        if (str == null) {
            return true;
        }

        if (str.length == 0) {
            return true;
        }

        for (int i = 0; i < str.length; i++) {
            if (str[i] == null || EMPTY_STRING.equals(str[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses String equality, so only the strings "" and "[]" count as empty here; any other object
     * is empty only when null.
     */
    public static boolean isNull(Object str) {
        return str == null || EMPTY_STRING.equals(str) || EMPTY_ARRAY.equals(str);
    }

    public static boolean isNull(List<?> strList) {
        return strList == null || strList.size() <= 0;
    }

    public static boolean isNull(Map<?, ?> strMap) {
        return strMap == null || strMap.size() <= 0;
    }

    public static boolean isNull(Set<?> strSet) {
        return strSet == null || strSet.size() <= 0;
    }

    public static boolean isNull(Object[] strArr) {
        return strArr == null || strArr.length <= 0;
    }

    public static boolean isNull(byte[] bArr) {
        return bArr == null || bArr.length <= 0;
    }

    public static boolean isNull(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() <= 0;
    }

    public static boolean isNull(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.length() <= 0;
    }

    public static boolean isNull(Integer integer) {
        return integer == null;
    }

    /**
     * A boxed 0.0 counts as null, just like a null reference, so callers cannot tell zero from
     * missing.
     */
    public static boolean isNull(Double num) {
        if (num == null) {
            return true;
        }
        return num == 0;
    }

    /**
     * obj is declared Object, so the isNull(Object) overload runs; a non-null value whose text is
     * "NaN", such as Double.NaN, is also reported as empty.
     */
    public static boolean isNullAndNaN(Object obj) {
        return isNull(obj) || STR_NAN.equals(obj.toString());
    }
}
