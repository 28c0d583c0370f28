/*
 * Static facade over EDCService, fetched on each call, for per-user permission checks: the highest
 * right level on an app, view rights on a dashboard sheet, and a dashboard share string.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.EDCService;

/**
 * 内部工具类
 */
public class EDCUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static EDCService getService() {
		return Service.getService(EDCService.class);
	}

	public static int getAppMaxRightLevel(int appid, long userid) {
		return getService().getAppMaxRightLevel(appid, userid);
	}

	public static boolean checkDashBoardViewRight(String sheetId, long userid) {
		return getService().checkDashBoardViewRight(sheetId, userid);
	}

	public static String getDashBoardShareStr(long userId) {
		return getService().getDashBoardShareStr(userId);
	}
}
