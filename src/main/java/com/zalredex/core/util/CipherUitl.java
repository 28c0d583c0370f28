/*
 * Decrypts values wrapped between the prefix and postfix markers, using CommonUtil.decrypt with
 * the class key; any other value, including null, is returned unchanged.
 */
package com.zalredex.core.util;

import com.zalredex.bus.util.CommonUtil;

public class CipherUitl {
    public static String prefix = "cube~cipher~start【";
    public static String postfix = "】cube~cipher~end";

    public static final String key = "CIPHER_KEY_PLACEHOLDER";

    public static String decrypt(String value) {
        if (value != null && value.startsWith(prefix) && value.endsWith(postfix)) {
            // Only the text between the markers is decrypted, so prefix + "abc" + postfix passes
            // "abc".
            value = value.substring(prefix.length(), value.length() - postfix.length());
            return CommonUtil.decrypt(key, value);
        }
        return value;
    }
}
