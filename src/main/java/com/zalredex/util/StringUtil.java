package com.zalredex.util;

import com.alibaba.fastjson.JSONArray;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * A null element is written as "".
     */
    public static String join(Collection<?> list, String separator) {
        return StringUtils.join(list, separator);
    }

    /**
     * Joins the array's elements as text; a null element is written as "null".
     */
    public static String join4JSON(JSONArray array, String separator) {
        return array.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static String substring(String s, int start) {
        return StringUtils.substring(s, start);
    }

    public static String substring(String s, int start, int end) {
        return StringUtils.substring(s, start, end);
    }

    public static int indexOfIgnoreCase(String s, String search, int start) {
        return StringUtils.indexOfIgnoreCase(s, search, start);
    }

    /**
     * Each char of search becomes the char at the same place in replace, or is removed when replace
     * is shorter.
     */
    public static String replaceChars(String s, String search, String replace) {
        return StringUtils.replaceChars(s, search, replace);
    }
}
