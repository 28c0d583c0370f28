/*
 * Keeps an ordered list of key-value entries that can be looked up by key and optionally sorted by
 * key. put appends in insertion order and keeps duplicates, and get returns the first equal key.
 * Each Entry also carries level and overall row index and count values, which only the
 * six-argument put or the setters fill. entries(false) sorts the one shared list in place by
 * orderType, so the sorted order persists for later calls, including entries(true).
 */
package com.zalredex.core.common;

import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表结构
 */
public class ListLikeMap<T,S>{

    // 父级树
    private ListLikeMap<T,S> parent = null;
    // 这一层级的排序属性
    private String orderType;

    public ListLikeMap(){
        this(true);
    }

    /**
     * With init false the list stays null, so init(size) must be called before size, get, put or
     * entries.
     */
    public ListLikeMap(boolean init){
        if(init){
            entries = new ArrayList<Entry>();
        }
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int size(){
        return entries.size();
    }

    /**
     * Replaces the list with an empty one sized for the expected count, dropping any entries
     * already added.
     */
    public void init(int size){
        this.entries = new ArrayList<Entry>(size);
    }

    /**
     * Inner, non-static class, so each Entry belongs to an enclosing ListLikeMap instance and is
     * created through it.
     */
    public class Entry{

        private T key;
        private S value;

        // 这一层级的rowNum属性
        private int index;
        // 这一层级的值次数
        private int size;

        // 真实的rowNum属性
        private int realIndex;
        // 真实的值次数
        private int realSize;

        public Entry(){

        }

        /**
         * The index, size and real counts stay 0 here.
         */
        public Entry(T key, S value){
            this.key = key;
            this.value = value;
        }

        private Entry(T key, S value, int index, int size, int realIndex, int realSize){
            this.key = key;
            this.value = value;
            this.index = index;
            this.size = size;

            this.realIndex = realIndex;
            this.realSize = realSize;
        }

        public T getKey() {
            return key;
        }

        public void setKey(T key) {
            this.key = key;
        }

        public S getValue() {
            return value;
        }

        public void setValue(S value) {
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getRealIndex() {
            return realIndex;
        }

        public void setRealIndex(int realIndex) {
            this.realIndex = realIndex;
        }

        public int getRealSize() {
            return realSize;
        }

        public void setRealSize(int realSize) {
            this.realSize = realSize;
        }
    }

    private List<Entry> entries = null;

    /**
     * Linear scan that returns the first match, or null when none matches; key must not be null
     * because equals is called on it.
     */
    public S get(T key){
        S res = null;
        int size = entries.size();
            for(int i = 0; i < size; i++){
                if(key.equals(entries.get(i).getKey())){
                    res = entries.get(i).getValue();
                    break;
                }
            }
        return res;
    }

    public void put(T key, S value){
        entries.add(new Entry(key, value));
    }

    public void put(T key, S value, int index, int size, int realIndex, int realSize){
        entries.add(new Entry(key, value, index, size, realIndex, realSize));
    }

    /**
     * Returns the backing list itself, not a copy; an orderType other than asc or desc leaves
     * insertion order unchanged.
     */
    public List<Entry> entries(boolean isTree){
        if(isTree){
            return entries;
        }else {
            if("asc".equals(orderType)){
                entries.sort((a,b) -> {
                    String stra = Util.null2String(a.key);
                    String strb = Util.null2String(b.key);
                    // Keys are compared first by the double from Util.getDoubleValue, and by
                    // String.compareTo only when those doubles are equal; e.g. doubles 2.0 and 5.0
                    // give -1, so the 2.0 key sorts first.
                    double da = Util.getDoubleValue(stra);
                    double db = Util.getDoubleValue(strb);
                    if(da == db){
                        return stra.compareTo(strb);
                    }else{
                        return da > db ? 1 : -1;
                    }
                });
            }else if("desc".equals(orderType)){
                entries.sort((a,b) -> {
                    String stra = Util.null2String(a.key);
                    String strb = Util.null2String(b.key);
                    double da = Util.getDoubleValue(stra);
                    double db = Util.getDoubleValue(strb);
                    // Both steps are reversed for descending order, and equal doubles fall back to
                    // reverse string order.
                    if(da == db){
                        return strb.compareTo(stra);
                    }else{
                        return da > db ? -1 : 1;
                    }
                });
            }
            return entries;
        }
    }

}
