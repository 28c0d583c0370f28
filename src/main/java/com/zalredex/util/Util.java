package com.zalredex.util;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class Util {

    /** Every date form FilterMatch reads a cell value in. */
    public static final String[] parsePatterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy-MM", "yyyy/MM", "yyyy"};
    public static final String[] parseYearPatterns = {"yyyy"};
    public static final String[] parseYearMonthPatterns = {"yyyy-MM", "yyyy/MM"};
    public static final String[] parseDatePatterns = {"yyyy-MM-dd", "yyyy/MM/dd"};

    /** Browser types that pick several values. */
    private static final List<String> MULTI_BROWSERS = Arrays.asList("17", "162", "166", "257");

    private static final Random RANDOM = new SecureRandom();

    /**
     * null gives "", anything else its toString.
     */
    public static String null2String(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * null or "" gives def.
     */
    public static String null2String(Object o, String def) {
        String s = null2String(o);
        return s.isEmpty() ? def : s;
    }

    public static String null2s(String s, String def) {
        return null2String(s, def);
    }

    /**
     * Text that is not an integer gives -1.
     */
    public static int getIntValue(Object o) {
        return getIntValue(o, -1);
    }

    /**
     * Accepts integer text and, cut to its integer part, decimal text such as "3.0".
     */
    public static int getIntValue(Object o, int def) {
        String s = null2String(o).trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(s).intValue();
            } catch (NumberFormatException e1) {
                return def;
            }
        }
    }

    /**
     * Text that is not a number gives -1.
     */
    public static double getDoubleValue(Object o) {
        try {
            return Double.parseDouble(null2String(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static BigDecimal getBigDecimalValue(String s, BigDecimal def) {
        try {
            return new BigDecimal(null2String(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * null, "", and an empty collection, map or array are empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        return o.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    public static int getValue(OptionalInt value, int def) {
        return value.isPresent() ? value.getAsInt() : def;
    }

    /**
     * Splits on the literal separator and keeps empty parts: "a,,b" gives a, "", b. null gives no
     * parts.
     */
    public static String[] splitString(String s, String separator) {
        if (s == null) {
            return new String[0];
        }
        return s.split(Pattern.quote(separator), -1);
    }

    public static List<String> splitString2List(String s, String separator) {
        return new ArrayList<>(Arrays.asList(splitString(s, separator)));
    }

    /**
     * Replaces every occurrence of the literal text.
     */
    public static String replaceString(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    /**
     * Replaces every match of the regular expression.
     */
    public static String replaceString2(String s, String regex, String replacement) {
        return s == null ? null : s.replaceAll(regex, replacement);
    }

    /**
     * The given group of every match, at most limit of them (a negative limit means all).
     */
    public static List<String> matchAll(String s, String regex, int group, int limit) {
        List<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(null2String(s));
        while (matcher.find() && (limit < 0 || list.size() < limit)) {
            list.add(matcher.group(group));
        }
        return list;
    }

    /**
     * Removes the tags, keeping the text between them.
     */
    public static String HTMLtoTxt(String html) {
        return null2String(html).replaceAll("<[^>]*>", "");
    }

    /**
     * Multi-language text is not stored here, so the text is returned as it is.
     */
    public static String formatMultiLang(String s) {
        return null2String(s);
    }

    public static String formatMultiLang(String s, String language) {
        return formatMultiLang(s);
    }

    public static boolean isMultiBrowser(String type) {
        return MULTI_BROWSERS.contains(type);
    }

    /**
     * 32 lower-case hex digits, without hyphens.
     */
    public static String getUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * length random letters and digits.
     */
    public static String genRandomCode(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String toBase64(String s) {
        return java.util.Base64.getEncoder().encodeToString(null2String(s).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes UTF-8 text; line breaks in the input are ignored.
     */
    public static String fromBase64(String s) {
        return new String(java.util.Base64.getMimeDecoder().decode(null2String(s)), StandardCharsets.UTF_8);
    }

    /**
     * URL-encodes as UTF-8.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(null2String(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    public static String getExceptionMsg(Exception e) {
        return isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
    }

    /**
     * The first address of a proxy header, else the peer address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        for (String header : new String[]{"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"}) {
            String ip = request.getHeader(header);
            if (isNotEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
