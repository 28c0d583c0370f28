/*
 * Serves a data set whose tables come from an interface. init clears the data set's tables and
 * lets DataSetInterfaceTableBiz initialize them for the interface id held as the template id.
 * Tables are read back from edc_reportDsInfTable tagged "Interface". Fields are found by name
 * prefix rather than by table id. Access checks, bill fields, field names, host name and image all
 * return null.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetInterfaceTableBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class InterfacesTemplate implements Template {

    private ReportDataSet dataSet;
    private int index;
    private User user;

    public InterfacesTemplate(ReportDataSet dataSet, User user) {
        this.dataSet = dataSet;
        this.user = user;
    }

    @Override
    public String init() {
        dataSet.setTables(new ArrayList<>());
        new DataSetInterfaceTableBiz(this.dataSet.getUuid()).init(this.dataSet.getConnectTemplateId());
        return null;
    }

    @Override
    public String checkNoright() {
        return null;
    }

    @Override
    public List<ReportDataTable> getTables() {
        // Maps the stored name to tableName and the remark to the display name, both scoped to
        // this data set's uuid.
        return DBUtil.queryForList(
                "select uuid, name tableName, remark as name, 'Interface' tableTypeStr from edc_reportDsInfTable where dataSetId = ? ",
                ReportDataTable.class, dataSet.getUuid()
        );
    }

    @Override
    public List<ReportDataTableField> getTableFields(String source) {
        // Fields are matched by the prefix "source.", so "orders" matches "orders.id". LIKE
        // wildcards in the name are escaped: "a_b" matches only "a_b.id".
        return DBUtil.queryForList(
                "select name, remark as text from  edc_reportDsInfField where name like ? escape '/' and dataSetId = ? ",
                ReportDataTableField.class, escapeLike(String.valueOf(source)) + ".%", dataSet.getUuid()
        );
    }

    /**
     * The slash is doubled first so that the escapes added afterwards are not doubled again;
     * "50%_x/y" becomes "50/%/_x//y".
     */
    private static String escapeLike(String value) {
        return value.replace("/", "//").replace("%", "/%").replace("_", "/_");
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
    public String getName(String templateid) {
        // Label followed by the API name that ModeUtil resolves from the template id, localized to
        // the user's language.
        return CommonUtil.getHtmlLabelName(10004971, Util.getIntValue(CommonUtil.getLanguage())) + ""+
                Util.formatMultiLang(ModeUtil.getApiNameById(templateid), this.user.getLanguage()+"");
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
