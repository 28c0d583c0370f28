/*
 * Static facade over ComInfoService that turns ids of users, subcompanies, departments, job
 * titles, forms, modes, apps and trees into related ids or display names. Every method fetches the
 * service afresh through Service.getService, passes its arguments through unchanged and returns
 * the service's answer as is.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.ComInfoService;

import java.util.Map;

public class ComInfoUtil {
	private static ComInfoService getService() {
		return Service.getService(ComInfoService.class);
	}

	/**
	 * BoardBiz.listBoard uses this to turn a board creator's id, converted to a string, into the
	 * name shown in the board list.
	 */
	public static String getResourceLastName(String id) {
		return getService().getResourceLastName(id);
	}

	public static String getResourceWorkCode(String userid) {
		return getService().getResourceWorkCode(userid);
	}

	public static String getResourceLoginId(String userid) {
		return getService().getResourceLoginId(userid);
	}

	public static String getResourceSubCompanyId(String userid) {
		return getService().getResourceSubCompanyId(userid);
	}

	public static String getAllSubCompanyId(String userid) {
		return getService().getAllSubCompanyId(userid);
	}

	public static String getSubCompanyName(String resourceSubCompanyId) {
		return getService().getSubCompanyName(resourceSubCompanyId);
	}

	public static String getResourceDepartmentId(String userid) {
		return getService().getResourceDepartmentId(userid);
	}

	public static String getAllDepartmentId(String userid) {
		return getService().getAllDepartmentId(userid);
	}

	public static String getDepartmentName(String resourceDepartmentId) {
		return getService().getDepartmentName(resourceDepartmentId);
	}

	public static String getResourceJobTitle(String userid) {
		return getService().getResourceJobTitle(userid);
	}

	public static String getJobTitleName(String resourceJobTitle) {
		return getService().getJobTitleName(resourceJobTitle);
	}

	public static String getWorkflowTableLabel(String formId) {
		return getService().getWorkflowTableLabel(formId);
	}

	public static String getModeFormId(String modeId) {
		return getService().getModeFormId(modeId);
	}

	public static String getWorkflowTableName(String formId) {
		return getService().getWorkflowTableName(formId);
	}

	public static String getAppName(String templateid) {
		return getService().getAppName(templateid);
	}

	public static String getBrowserLabelId(String type) {
		return getService().getBrowserLabelId(type);
	}

	public static boolean isExcelApp(String templateid) {
		return getService().isExcelApp(templateid);
	}

	/**
	 * Returns a raw map keyed by strings; which keys it holds is decided by the service, not here.
	 */
	public static Map<String, Object> getCustomTreeComInfo(String treeid) {
		return getService().getCustomTreeComInfo(treeid);
	}
}
