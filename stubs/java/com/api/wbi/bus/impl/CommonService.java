// Stands in for the host platform (not part of the product): its common service (language, labels, settings files, page cache).
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The language is kept per thread (7 until set). Labels come from htmllabelinfo; property files
 * from the classpath (stubs/resources); the value-form table map lives in memory.
 */
public class CommonService extends com.zalredex.bus.service.CommonService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.CommonService.class.getName(), new CommonService());
    }

    private static final int DEFAULT_LANGUAGE = 7;

    private static final ThreadLocal<Integer> LANGUAGE = ThreadLocal.withInitial(() -> DEFAULT_LANGUAGE);

    private static final Map<String, String> TABLE_MAP = new ConcurrentHashMap<>();

    /**
     * There is one server here, so no other node needs the object.
     */
    @Override
    public void syncStaticObj(Map map, String varName, boolean isNew) {
    }

    @Override
    public void setLanguage(String language) {
        try {
            LANGUAGE.set(Integer.parseInt(language.trim()));
        } catch (RuntimeException e) {
            LANGUAGE.set(DEFAULT_LANGUAGE);
        }
    }

    @Override
    public int getLanguage() {
        return LANGUAGE.get();
    }

    /**
     * Reads key from &lt;file&gt;.properties on the classpath; "" when the file or key is absent.
     */
    @Override
    public String getPropValue(String file, String key) {
        try (InputStream in = CommonService.class.getResourceAsStream("/" + file + ".properties")) {
            if (in == null) {
                return "";
            }
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties.getProperty(key, "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getValueFormUtilTableMap(String dataKey) {
        return dataKey == null ? null : TABLE_MAP.get(dataKey);
    }

    @Override
    public void setValueFormUtilTableMap(String key, String data) {
        if (data == null) {
            TABLE_MAP.remove(key);
        } else {
            TABLE_MAP.put(key, data);
        }
    }

    @Override
    public void clearValueFormUtilTableMap(String key) {
        if (key != null) {
            TABLE_MAP.remove(key);
        }
    }

    /**
     * The key of the host's cipher is not part of this code, so nothing here decrypts.
     */
    @Override
    public String decrypt(String key, String value) {
        throw new UnsupportedOperationException("decrypt is not available without the host");
    }

    @Override
    public boolean isEnableMultiLang() {
        return false;
    }

    /**
     * "" when htmllabelinfo has no label of that id in that language.
     */
    @Override
    public String getHtmlLabelName(int id, int language) {
        String name = DBUtil.queryForObject("select labelname from htmllabelinfo where indexid = ? and languageid = ?", String.class, id, language);
        return name == null ? "" : name;
    }
}
