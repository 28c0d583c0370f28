/*
 * Returns a random key by delegating to Util.getUUID.
 */
package com.zalredex.util;

public class UUID {

    public static String randomKey() {
        return Util.getUUID();
    }

}
