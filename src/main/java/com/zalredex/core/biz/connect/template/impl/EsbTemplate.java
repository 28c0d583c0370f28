/*
 * Serves a data set whose tables come from an ESB event. init clears the data set's tables and
 * lets DataSetEsbTableBiz initialize them for the event id held as the template id. getTables and
 * getTableFields then read those definitions back from edc_reportDsInfTable and
 * edc_reportDsInfField, scoped to the data set's uuid. There is no access check, bill field list,
 * field name list, host name or image: those calls return null.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetEsbTableBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EsbTemplate implements Template {

    private ReportDataSet dataSet;
    private int index;
    private User user;

    public EsbTemplate(ReportDataSet dataSet, User user) {
        this.dataSet = dataSet;
        this.user = user;
    }

    @Override
    public String init() {
        dataSet.setTables(new ArrayList<>());
        new DataSetEsbTableBiz(this.dataSet.getUuid()).init(this.dataSet.getConnectTemplateId());
        return null;
    }

    @Override
    public String checkNoright() {
        return null;
    }

    @Override
    public List<ReportDataTable> getTables() {
        // Maps the stored name to tableName and the remark to the display name, and tags each
        // table "Esb".
        return DBUtil.queryForList(
                "select uuid, name tableName, remark as name, 'Esb' tableTypeStr from edc_reportDsInfTable where dataSetId = ? ",
                 ReportDataTable.class, dataSet.getUuid()
        );
    }

    @Override
    public List<ReportDataTableField> getTableFields(String source) {
        // The subquery finds the table's uuid by name within this data set. Fields are also
        // restricted to the data set, and each field's remark becomes its caption.
        return  DBUtil.queryForList(
                " select name, remark as text from  edc_reportDsInfField where  tableId = (select uuid from edc_reportDsInfTable where name = ? and dataSetId  = ? )  and dataSetId  = ? ",
                ReportDataTableField.class, source, dataSet.getUuid(), dataSet.getUuid()
        );
    }

    @Override
    public List<WorkflowBillfield> getBillField(String tableName) {
        return null;
    }

    @Override
    public List<EdcDataSourceField> listFieldandName(String tableName) {
        return null;
    }

    @Override
    public String getName(String eventid) {
        // Looks up the event name by event id, then appends it to a label, localized to the user's
        // language.
        String eventname = DBUtil.queryForObject(
                " select eventname from ESB_EVENT where eventid =  ? ",
                String.class, eventid);
        return CommonUtil.getHtmlLabelName(10004971, Util.getIntValue(CommonUtil.getLanguage())) + ""+ Util.formatMultiLang(eventname, this.user.getLanguage()+"");
    }

    @Override
    public String getHostName() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }
}
