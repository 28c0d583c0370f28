/*
 * Holds per-thread state for connector calls: the current data set, a cache key, a map of keyed
 * value maps and a running maximum count. YunConnect.getInstance stores the data set here and
 * YunConnect.getCacheKey reads the cache key. remove clears all four; values not removed stay on
 * the thread for whatever task runs on it next.
 */
package com.zalredex.core.biz.connect.engine.impl;

import com.zalredex.core.entity.ReportDataSet;

import java.util.HashMap;
import java.util.Map;

public class YunConnectThreadLocal {

    private static final ThreadLocal<ReportDataSet> dataSet = new ThreadLocal<>();
    private static final ThreadLocal<String> cacheKey = new ThreadLocal<>();
    private static final ThreadLocal<Map<String, Map<String, Object>>> keyValues = new ThreadLocal<>();
    private static final ThreadLocal<Integer> maxCount = new ThreadLocal<>();

    public static void setDataSet(ReportDataSet reportDataSet){
        dataSet.set(reportDataSet);
    }

    public static ReportDataSet getDataSet(){
        return dataSet.get();
    }

    public static void setCacheKey(String key){
        cacheKey.set(key);
    }

    public static String getCacheKey(){
        return cacheKey.get();
    }

    public static void setKeyValues(Map<String, Map<String, Object>>  keyvalue){
        keyValues.set(keyvalue);
    }

    public static Map<String, Map<String, Object>> getKeyValues(){
        // When nothing is set, a fresh empty map is returned but not stored, so entries added to
        // it are lost unless passed to setKeyValues.
        return keyValues.get() != null ? keyValues.get() : new HashMap<>();
    }

    public static void setMaxCount(int count) {
       // Only raises the stored count: with 5 stored, 3 is ignored and 8 is stored. An unset count
       // reads as 0, so zero or negative counts are never stored here.
       int maxTemp = getMaxCount();
       if (maxTemp < count) {
           maxCount.set(count);
       }
    }

    public static void setMaxCountIgnoreValue(int count) {
        maxCount.set(count);
    }

    public static int getMaxCount() {
        return maxCount.get() == null ? 0 : maxCount.get();
    }

    public static void remove(){
        dataSet.remove();
        cacheKey.remove();
        keyValues.remove();
        maxCount.remove();
    }
}
