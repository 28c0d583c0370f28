// Stands in for the host platform (not part of the product): its random codes.
package com.engine.edc.util;

import java.util.concurrent.ThreadLocalRandom;

public class EDCUtil {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    private static final String CHARS = LETTERS + "0123456789";

    /**
     * length random lower-case letters and digits, the first a letter, so that it serves as a SQL
     * alias.
     */
    public static String genRandomCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String from = i == 0 ? LETTERS : CHARS;
            code.append(from.charAt(ThreadLocalRandom.current().nextInt(from.length())));
        }
        return code.toString();
    }
}
