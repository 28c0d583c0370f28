/*
 * Only declares the lookups; each body comes from a concrete subclass. Ids go in as text and most
 * answers come back as text. A caller therefore gets a display name in two steps, for instance
 * getResourceDepartmentId for a user and then getDepartmentName for that id, and must parse any
 * number itself.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

import java.util.Map;

/**
 * Resolve via Service.getService. Reads the host's cached information on users, organisation,
 * forms, apps and browsers; ids and results are text.
 */
public abstract class ComInfoService extends AbstractService {
    public abstract String getResourceLastName(String id);

    public abstract String getResourceWorkCode(String userid);

    public abstract String getResourceLoginId(String userid);

    public abstract String getResourceSubCompanyId(String userid);

    public abstract String getAllSubCompanyId(String userid);

    public abstract String getSubCompanyName(String subCompanyId);

    public abstract String getResourceDepartmentId(String userid);

    public abstract String getAllDepartmentId(String userid);

    public abstract String getDepartmentName(String departmentId);

    public abstract String getResourceJobTitle(String userid);

    public abstract String getJobTitleName(String jobTitleId);

    public abstract String getWorkflowTableLabel(String formId);

    public abstract String getModeFormId(String modeId);

    public abstract String getWorkflowTableName(String formId);

    public abstract String getAppName(String templateid);

    public abstract String getBrowserLabelId(String type);

    public abstract boolean isExcelApp(String templateid);

    /**
     * The one lookup that answers a map instead of text; which keys it holds is left to the
     * implementation.
     */
    public abstract Map<String, Object> getCustomTreeComInfo(String treeid);
}
