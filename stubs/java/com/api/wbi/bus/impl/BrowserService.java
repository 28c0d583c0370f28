// Stands in for the host platform (not part of the product): its browser buttons (pickers of users, departments, subcompanies).
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.BrowserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the ids of the browser types whose host table is here; the others find no names.
 */
public class BrowserService extends com.zalredex.bus.service.BrowserService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.BrowserService.class.getName(), new BrowserService());
    }

    /** Browser types, the table and the name column of their ids. */
    private static final String[][] KINDS = {
            {",1,17,165,166,", "hrmresource", "lastname"},
            {",4,57,167,168,", "hrmdepartment", "departmentname"},
            {",164,194,169,170,", "hrmsubcompany", "subcompanyname"}};

    /**
     * The host here keeps no custom browser settings, so the bean stays as given.
     */
    @Override
    public BrowserBean initCustomBrowser(BrowserBean bean, String dbType, int fieldType, long userId) {
        return bean;
    }

    /**
     * The host here keeps no browser settings, so the bean stays as given.
     */
    @Override
    public BrowserBean initBrowser(BrowserBean bean, int language) {
        return bean;
    }

    /**
     * The host here has no pages to link to.
     */
    @Override
    public String browserHrefLink(String browserType, String dbType, String fieldValue) {
        return "";
    }

    /**
     * One {id, name} for each comma-separated id of fieldValue that its table holds, in order.
     */
    @Override
    public List<Map> getEdcBrowserValueInfo(String fieldType, String fieldDbType, int fieldId, String fieldValue, int languageId, String modeId, String dataId) {
        List<Map> list = new ArrayList<>();
        for (String[] kind : KINDS) {
            if (fieldValue != null && kind[0].contains("," + fieldType + ",")) {
                for (String id : fieldValue.split(",")) {
                    String name = id.trim().isEmpty() ? null : DBUtil.queryForObject("select " + kind[2] + " from " + kind[1] + " where id = ?", String.class, id.trim());
                    if (name != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", id.trim());
                        map.put("name", name);
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }
}
