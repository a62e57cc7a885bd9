/*
 * Draws random samples from maps by copying their entries or values into a list, shuffling it with
 * Collections.shuffle and keeping the first requested number of items. The merge method samples
 * each of its two maps on its own and then shuffles the combined list, so it can return up to
 * twice sampleSize items.
 */
package com.rensavan.schurter.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapSampler {

    public static <K, V> ArrayList<Map.Entry<K, V>> mergeRandomEntries(int sampleSize, Map<K, V> map1, Map<K, V> map2) {
        List<Map.Entry<K, V>> mergedList = new ArrayList<>();
        // Each map goes through pickRandomEntries, so a null map simply adds nothing to the merged
        // list.
        ArrayList<Map.Entry<K, V>> randomEntries1 = pickRandomEntries(map1, sampleSize);
        ArrayList<Map.Entry<K, V>> randomEntries2 = pickRandomEntries(map2, sampleSize);
        mergedList.addAll(randomEntries1);
        mergedList.addAll(randomEntries2);
        Collections.shuffle(mergedList);
        return new ArrayList<>(mergedList);
    }

    public static <K, V> ArrayList<Map.Entry<K, V>> pickRandomEntries(Map<K, V> map, int sampleSize) {
        // A null map or a zero or negative size gives an empty list rather than an exception.
        if (map == null || sampleSize <= 0) {
            return new ArrayList<>();
        }

        List<Map.Entry<K, V>> entryList = new ArrayList<>(map.entrySet());
        Collections.shuffle(entryList);

        // The size is clamped, so asking for 5 from a 3-entry map returns all 3 entries in random
        // order.
        int selectedSize = Math.min(sampleSize, entryList.size());
        // subList is only a view of the shuffled list, so it is copied into a standalone ArrayList
        // before being returned.
        return new ArrayList<>(entryList.subList(0, selectedSize));
    }

    public static <K, V> ArrayList<V> pickRandomValues(Map<K, V> map, int sampleSize) {
        if (map == null || sampleSize <= 0) {
            return new ArrayList<>();
        }

        List<V> valueList = new ArrayList<>(map.values());
        Collections.shuffle(valueList);

        int selectedSize = Math.min(sampleSize, valueList.size());
        return new ArrayList<>(valueList.subList(0, selectedSize));
    }
}
