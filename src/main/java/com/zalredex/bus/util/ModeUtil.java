/*
 * Static facade over ModeService, fetched on each call, for mode and form metadata: virtual-form
 * checks and info, real table names, post-save actions, API names and per-user right SQL.
 * Arguments and results pass through unchanged.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.ModeService;

import java.util.List;
import java.util.Map;

/**
 * 内部工具类
 */
public class ModeUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static ModeService getService() {
		return Service.getService(ModeService.class);
	}

	public static boolean isVirtualForm(String formId) {
		return getService().isVirtualForm(formId);
	}

	public static Map<String, Object> getVFormInfo(String formId) {
		return getService().getVFormInfo(formId);
	}

	public static String VSqlUtilGetRealTable(String formId) {
		return getService().VSqlUtilGetRealTable(formId);
	}

	public static void modeAfterSaveAction(int modeId, int formId, List<String> ids) {
		getService().modeAfterSaveAction(modeId, formId, ids);
	}

	public static String getRealFromName(String workflowTableName) {
		return getService().getRealFromName(workflowTableName);
	}

	/**
	 * Overload of isVirtualForm that takes an int; an int or Integer argument selects this one and
	 * a String selects the one above, and each reaches a different service method.
	 */
	public static boolean isVirtualForm(int id) {
		return getService().isVirtualForm(id);
	}

	public static String getApiNameById(String templateid) {
		return getService().getApiNameById(templateid);
	}

	public static String getModeRightSql(int formId, int modeId, long userId) {
		return getService().getModeRightSql(formId, modeId, userId);
	}
}
