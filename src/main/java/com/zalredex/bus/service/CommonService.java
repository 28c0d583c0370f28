/*
 * Abstract contract for language settings, property lookup, a key-to-string table map, decryption
 * and labels. The concrete helpers here turn split-table beans into strings and return keys, so
 * callers can store data and reuse its key in one expression.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.Map;

public abstract class CommonService extends AbstractService {
    public abstract void syncStaticObj(Map map, String varName, boolean isNew);

    public abstract void setLanguage(String language);

    public abstract int getLanguage();

    public abstract String getPropValue(String key1, String key2);

    public abstract String getValueFormUtilTableMap(String dataKey);

    public abstract void setValueFormUtilTableMap(String key, String data);

    /**
     * Serializes the bean with SplitTableUtil.getTableString, then stores the string through the
     * abstract String overload.
     */
    public void setValueFormUtilTableMap(String key, SplitTableBean data) {
        setValueFormUtilTableMap(key, SplitTableUtil.getTableString(data));
    }

    /**
     * Returns the key unchanged once the data is stored.
     */
    public String setValueFormUtilTableMapWidthReturn(String key, SplitTableBean data) {
        setValueFormUtilTableMap(key, data);
        return key;
    }

    public String setValueFormUtilTableMapWidthReturn(String key, String data) {
        setValueFormUtilTableMap(key, data);
        return key;
    }

    public abstract void clearValueFormUtilTableMap(String time);

    public abstract String decrypt(String ori, String time);

    public abstract boolean isEnableMultiLang();

    public abstract String getHtmlLabelName(int id, int language);

    /**
     * Not abstract: it returns a new Util.getUUID value on each call unless a subclass overrides
     * it.
     */
    public String getSessionKey() {
        return Util.getUUID();
    }
}
