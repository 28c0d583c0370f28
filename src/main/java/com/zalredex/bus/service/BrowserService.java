/*
 * Abstract contract for initializing browser beans, building link markup from text and value, and
 * listing browser values.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;
import com.zalredex.core.entity.BrowserBean;

import java.util.List;
import java.util.Map;

public abstract class BrowserService extends AbstractService {

    public abstract BrowserBean initCustomBrowser(BrowserBean bean, String uuid, int nodeType, long parentUid);

    public abstract BrowserBean initBrowser(BrowserBean bean, int userId);

    public abstract String browserHrefLink(String linkText, String dataValue, String linkType);

    /**
     * Returns a list of rows shaped by the paging values, the ordering columns and direction, the
     * filter statement and the search value.
     */
    public abstract List<Map> getEdcBrowserValueInfo(String browserInfo, String filterStatement, int pageNo, String orderColumns, int pageSize, String orderType, String searchValue);
}
