/*
 * Builds a data set for a single task by wrapping EdcAppsTemplate. The constructor resolves the
 * task and the uuid of its app, then points a private temporary data set at the "EdcApps" template
 * with that app uuid. init lets the wrapped template lay out the tables and copies them onto the
 * real data set. It then saves a filter that keeps only rows of this task. Most other calls
 * delegate to the wrapped template or to the local pool.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetFilterBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.util.Util;

import java.util.Arrays;
import java.util.List;

public class EdcTaskTemplate implements Template {

    private String name;
    private String taskid;
    private ReportDataSet dataSet;
    private ReportDataSet tempDataSet;
    private EdcAppsTemplate appsTemplate;

    public EdcTaskTemplate(ReportDataSet dataSet, User user) {
        this.dataSet = dataSet;
        // The data set's template id is the task uuid; the query returns the task id, the app's
        // uuid (as the task's uuid) and the task name.
        EdcTask task = DBUtil.queryForObject("select t1.id, t2.uuid, t1.name from edc_task t1, edc_app t2 where t1.appid = t2.id and t1.uuid = ?",
                        EdcTask.class, dataSet.getConnectTemplateId());
        tempDataSet = new ReportDataSet();
        // Sharing the real data set's uuid ties any temp table the wrapped init saves to the real
        // data set.
        tempDataSet.setUuid(dataSet.getUuid());
        tempDataSet.setConnectTemplate("EdcApps");
        // With no matching task, name and taskid stay null: getName then ends in no name and the
        // filter compares against null.
        if (task != null) {
            tempDataSet.setConnectTemplateId(task.getUuid());
            name = task.getName();
            taskid = task.getId();
        }
        this.appsTemplate = new EdcAppsTemplate(tempDataSet, user);
    }

    @Override
    public String init() {
        // Returns "t1", "t2" or "" depending on the app's form count, and that value prefixes the
        // taskid filter field. The tables are copied only after this call has set them on
        // tempDataSet.
        String nameIndex = appsTemplate.init();
        addTaskIdFilter(nameIndex);
        dataSet.setTables(tempDataSet.getTables());
        return nameIndex;
    }

    @Override
    public String checkNoright() {
        return appsTemplate.checkNoright();
    }

    /**
     * Saves an "and" group holding one equality, for example "t1.taskid" equal to the task id,
     * under the real data set's uuid.
     */
    private void addTaskIdFilter(String nameIndex){
        ReportDataSetFilter filter = new ReportDataSetFilter();
        filter.setOptionType(ReportDataSetFilter.Equals);
        filter.setFieldName(nameIndex +".taskid");
        filter.setValue(this.taskid);
        ReportDataSetFilter pFilter = new ReportDataSetFilter();
        pFilter.setChildren(Arrays.asList(filter));
        pFilter.setType("and");
        new DataSetFilterBiz().save(dataSet.getUuid(), pFilter);
    }

    @Override
    public List<ReportDataTable> getTables() {
        return appsTemplate.getTables();
    }

    @Override
    public List<ReportDataTableField> getTableFields(String source) {
        return appsTemplate.getTableFields(source);
    }

    @Override
    public List<WorkflowBillfield> getBillField(String tableName) {
        return new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).getBillField(tableName);
    }

    @Override
    public List<EdcDataSourceField> listFieldandName(String tableName) {
        return new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).listFieldandName(tableName);
    }

    @Override
    public String getName(String templateid) {
        // Label followed by the task name, or just the label when no task was found.
        return CommonUtil.getHtmlLabelName(10004970, Util.getIntValue(CommonUtil.getLanguage())) + ""+ (name == null ? "" : name);
    }

    @Override
    public String getHostName() {
        // Unlike EdcAppsTemplate, reports the host name of the local pool.
        return Connect.getHostName(GCONST.SYS_LOCAL_POOLNAME);
    }

    @Override
    public String getImage() {
        return "";
    }
}
