/*
 * Static facade that returns the application context path from GCONSTService, fetched on each
 * call.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.GCONSTService;

/**
 * 内部工具类
 */
public class GCONSTUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static GCONSTService getService() {
		return Service.getService(GCONSTService.class);
	}

	public static String getContextPath() {
		return getService().getContextPath();
	}
}
