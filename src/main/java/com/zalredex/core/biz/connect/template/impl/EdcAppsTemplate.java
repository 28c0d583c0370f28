/*
 * Builds the table layout of a report data set from the forms of an app, and answers the data
 * set's queries for tables, field captions, access checks and a display name. init asks
 * getMainTables for the app's forms and records them on the data set. A single form becomes one
 * inner table. Several forms become a pivot temp table with each form left joined to it.
 * checkNoright reuses getMainTables to find form tables the user may not read. getTableFields
 * reads column lists from the local pool and labels them from the workflow field definitions.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetTempTableBiz;
import com.zalredex.core.consts.DataSetTableJoinType;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.core.util.SourceRightsUtil;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.report.entity.Form;
import com.zalredex.report.entity.FormField;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EdcAppsTemplate implements Template {

    private User user;
    private ReportDataSet dataSet;
    /**
     * Counter that hands out each table's name index in init. It is reset to 1 on every init call,
     * so the first table gets "1" and each later table the next number.
     */
    private int index;

    public EdcAppsTemplate(ReportDataSet dataSet, User user) {
        this.dataSet = dataSet;
        this.user = user;
    }

    @Override
    public String init() {
        // An empty list skips both branches, so init returns "" and leaves the data set's tables
        // as they were.
        List<Form> forms = getMainTables(this.dataSet.getConnectTemplateId());
        List<ReportDataSetTable> tables = new ArrayList<>();
        index = 1;
        if (forms.size() > 0) {
            if (forms.size() == 1) {
                Form form = forms.get(0);
                // One form: a single inner table with no join conditions, parent "0" and name
                // index "1".
                ReportDataSetTable table = new ReportDataSetTable(
                        form.getTableName(), CommonUtil.getHtmlLabelName(form.getNameLabel(), (this.user.getLanguage())),
                        DataSetTableJoinType.INNER, new ArrayList(), "0", (index ++) + "", 0
                );
                tables.add(table);
                this.dataSet.setTables(tables);
                return "t1";
            } else {
                // Pivots the page data into one row per page entry with a data id column per form
                String sql = " (select pageid, pageDataId, " + forms.stream().map(form ->
                        "sum(case formid when " + form.getId() + " then dataid else null end) t" + form.getIdAbs() + "id"
                ).collect(Collectors.joining(",")) + " from edc_pageDatas where formid in (" + forms.stream().map(d -> String.valueOf(d.getId())).collect(Collectors.joining(",")) + ")  group by pageid, pageDataId )";
                // The pivot SQL is saved as a temp table of this data set, named by two labels
                // with "Sheet" between them. For forms with ids 5 and -7, the select yields
                // columns t5id and t7id. In each (pageid, pageDataId) group, sum(case ...) keeps
                // that form's dataid, or null where the form has no row.
                ReportDataTable tempTable = new DataSetTempTableBiz().save(this.dataSet.getUuid(), null,CommonUtil.getHtmlLabelName(10004968, Util.getIntValue(CommonUtil.getLanguage()))+"Sheet"+CommonUtil.getHtmlLabelName(31830, Util.getIntValue(CommonUtil.getLanguage()))+"", sql);
                ReportDataSetTable table = new ReportDataSetTable(
                        tempTable.getTableName(), tempTable.getName(),
                        DataSetTableJoinType.INNER, new ArrayList(), "0", (index ++) + "", 0
                );
                tables.add(table);
                // Each form is left joined to the pivot table through its "t<abs id>id" column
                // against the form table's id, with the pivot table's name index as parent. Form
                // -7 joins on t7id = id, and a page entry with no row for a form still keeps its
                // pivot row.
                forms.forEach(form -> {
                    ReportDataSetTable tb = new ReportDataSetTable(
                            form.getTableName(), CommonUtil.getHtmlLabelName(form.getNameLabel(), (this.user.getLanguage())),
                            DataSetTableJoinType.LEFT,
                            Arrays.asList(Arrays.asList("t" + form.getIdAbs() + "id", "id")), table.getNameIndex(), (index ++) + "", 0
                    );
                    tables.add(tb);
                });
                this.dataSet.setTables(tables);
                return "t2";
            }
        }
        return "";
    }

    @Override
    public String checkNoright() {
        List<Form> forms = getMainTables(this.dataSet.getConnectTemplateId());
        List<String> noright = SourceRightsUtil.getNorightSources(user, "dataset");
        List<String> norightTables = forms.stream()
                .filter(f -> noright.contains(Util.null2String(f.getTableName()).toLowerCase()))
                .map(f -> f.getTableName())
                .collect(Collectors.toList());
        if (norightTables.size() > 0) {
            return "对象名'" + StringUtil.join(norightTables, "','") + "'无访问权限。";
        }
        return null;
    }

    /**
     * Excel apps yield one Form per sheet row that joins the app, its pages and their sheets.
     * Other apps yield the single form linked through edc_form_page, or an empty list when no
     * workflow_bill row is found.
     */
    protected List<Form> getMainTables(String templateid) {
        if (ComInfoUtil.isExcelApp(templateid)) {
            return DBUtil.queryForList("select t0.id, t0.nameLabel, t0.tableName from workflow_bill t0, edc_page t1, edc_pagesheet t2, edc_app t3 where t0.id = t2.formId and t1.id = t2.pageid and t1.appid = t3.id and t3.uuid = ?", Form.class, templateid
            );
        }else{
            String formid = DBUtil.queryForObject(
                    " select formid from edc_form_page t1, edc_app t2 where t1.appid = t2.id and t2.uuid = ? ",
                    String.class, templateid
            );
            Form form = DBUtil.queryForObject(
                    " select id, nameLabel, tableName from workflow_bill where id = ? ",
                    Form.class, formid
            );
            return form != null ? Arrays.asList(form) : new ArrayList<>();
        }
    }

    @Override
    public List<ReportDataTable> getTables() {
        List<ReportDataTable> tables = new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).listTable(user);
        tables.forEach(table -> {
            table.setName(ReportUtil.getTableName(table.getTableName()));
        });
        return tables;
    }

    @Override
    public List<ReportDataTableField> getTableFields(String source) {
        List<ReportDataTableField> fields =  new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).getFields(source);
        Integer billid = DBUtil.queryForObject(
                " select id from workflow_bill where tableName = ? ",
                Integer.class, source);
        if (billid != null) {
            List<FormField> formFields = DBUtil.queryForList(
                            " select fieldName, fieldLabel, fieldHtmlType, fieldDBType, type from workflow_billfield where billid = ? and viewType = 0",
                            FormField.class, billid);

            Map<String, FormField> formFieldMap = new HashMap<>();
            formFields.forEach(field -> {
                field.setName(CommonUtil.getHtmlLabelName(field.getFieldLabel(), user.getLanguage()));
                formFieldMap.put(field.getFieldName().toLowerCase(), field);
            });
            fields.forEach(field -> {
                FormField formField = formFieldMap.get(field.getName().toLowerCase());
                if (formField != null) {
                    // The caption is the field's label text in the user's language, lowercased.
                    field.setText(formField.getName().toLowerCase());
                    field.setType(ReportUtil.getFieldType(formField));
                } else {
                    // Columns with no field definition get fixed captions only for known system
                    // columns, compared ignoring case. The first three get a label plus "ID";
                    // other columns keep their existing text.
                    if ("id".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(563, Util.getIntValue(CommonUtil.getLanguage())) + "ID"
                        );
                    } else if ("taskid".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(1332, Util.getIntValue(CommonUtil.getLanguage())) + "ID"
                        );
                    } else if ("requestid".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(648, Util.getIntValue(CommonUtil.getLanguage())) + "ID"
                        );
                    } else if ("modedatacreater".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(125357, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    } else if ("modedatacreatertype".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(512512, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    } else if ("modedatacreatedate".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(126848, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    } else if ("modedatacreatetime".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(30436, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    } else if ("modedatamodifier".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(506984, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    } else if ("modedatamodifydatetime".equalsIgnoreCase(field.getName())) {
                        field.setText(
                                CommonUtil.getHtmlLabelName(506986, Util.getIntValue(CommonUtil.getLanguage())) + ""
                        );
                    }
                }
            });
        } else {
            List<FormField> formFields = DBUtil.queryForList(
                    "select fieldName, fieldLabel, fieldHtmlType, fieldDBType, type from workflow_billfield where viewType = 1 and detailTable = ? ",
                    FormField.class, source);
            Map<String, FormField> formFieldMap = new HashMap<>();
            formFields.forEach(field -> {
                field.setName(CommonUtil.getHtmlLabelName(field.getFieldLabel(), user.getLanguage()));
                formFieldMap.put(field.getFieldName().toLowerCase(), field);
            });
            // With no detail fields, for example a plain database table, the columns are returned
            // unlabeled.
            if (formFields.size() > 0) {
                fields.forEach(field -> {
                    FormField formField = formFieldMap.get(field.getName().toLowerCase());
                    if (formField != null) {
                        field.setText(formField.getName().toLowerCase());
                        field.setType(ReportUtil.getFieldType(formField));
                    } else {
                        // Unlike the main table branch, "id" and "mainid" are compared
                        // case-sensitively here.
                        if ("id".equals(field.getName())) {
                            field.setText("明细ID");
                        } else if ("mainid".equals(field.getName())) {
                            field.setText("主表ID");
                        }
                    }
                });
            }
        }
        return fields;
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
        // Display name is a label followed by the app name that ComInfoUtil resolves from the
        // template id.
        return CommonUtil.getHtmlLabelName(10004969, Util.getIntValue(CommonUtil.getLanguage()))
                + ComInfoUtil.getAppName(templateid);
    }

    @Override
    public String getHostName() {
        return null;
    }

    @Override
    public String getImage() {
        return "";
    }
}
