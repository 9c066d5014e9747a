package com.hihonor.detectrepair.commonlibrary.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts maps into a LinkedHashMap that keeps the sorted order.
 */
public final class SortHashMap {
    private SortHashMap() {
    }

    /**
     * Sorts a map by its keys.
     *
     * @param map         map, may be null
     * @param isAscending true for ascending keys, false for descending
     * @param <K>         key type
     * @param <V>         value type
     * @return the sorted map
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortMapByKey(Map<K, V> map, boolean isAscending) {
        Comparator<Map.Entry<K, V>> comparator = Map.Entry.comparingByKey();
        return sort(map, isAscending ? comparator : comparator.reversed());
    }

    /**
     * Sorts a map by its values.
     *
     * @param map         map, may be null
     * @param isAscending true for ascending values, false for descending
     * @param <K>         key type
     * @return the sorted map
     */
    public static <K> Map<K, Integer> sortMapByValue(Map<K, Integer> map, boolean isAscending) {
        Comparator<Map.Entry<K, Integer>> comparator = Map.Entry.comparingByValue();
        return sort(map, isAscending ? comparator : comparator.reversed());
    }

    private static <K, V> Map<K, V> sort(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
        Map<K, V> sorted = new LinkedHashMap<>();
        if (map == null) {
            return sorted;
        }
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort(comparator);
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
