// Stands in for the host platform (not part of the product): the settings of the stand-ins.
package com.api.wbi.bus.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads host.properties from the classpath once. A system property of the same name overrides
 * each key.
 */
public class HostSettings {

    private static final Properties FILE = new Properties();

    static {
        try (InputStream in = HostSettings.class.getResourceAsStream("/host.properties")) {
            if (in != null) {
                FILE.load(in);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String get(String key) {
        return System.getProperty(key, FILE.getProperty(key));
    }
}
