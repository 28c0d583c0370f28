/*
 * Static facade that forwards browser-field calls to the BrowserService returned by
 * Service.getService, which it looks up again on every call instead of caching it. Each public
 * method passes its arguments through unchanged and returns the service's result, so what happens
 * on null or bad input is up to that service.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.BrowserService;
import com.zalredex.core.entity.BrowserBean;

import java.util.List;
import java.util.Map;

public class BrowserUtil {
	private static BrowserService getService() {
		return Service.getService(BrowserService.class);
	}

	public static BrowserBean initCustomBrowser(BrowserBean browserBean, String dbType, int fieldType, long userid) {
		return getService().initCustomBrowser(browserBean, dbType, fieldType, userid);
	}

	public static BrowserBean initBrowser(BrowserBean browserBean, int language) {
		return getService().initBrowser(browserBean, language);
	}

	public static List<Map> getEdcBrowserValueInfo(String fieldType, String fielddbtype, int fieldid, String fieldValue,
			int languageId, String modeId, String dataId) {
		return getService().getEdcBrowserValueInfo(fieldType, fielddbtype, fieldid, fieldValue, languageId, modeId, dataId);
	}

	public static String browserHrefLink(String browserType, String dbType, String fieldValue) {
		return getService().browserHrefLink(browserType, dbType, fieldValue);
	}
}
