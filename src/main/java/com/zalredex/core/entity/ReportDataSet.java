/*
 * Carries a data set together with its connection details, its tables, the fields it shows and its
 * calculated or aggregate columns. ReportDataConnect.toDataSet fills only connectTemplate and
 * connectTemplateId and leaves the rest to the caller. Every field is stored exactly as set, with
 * no checks between related values.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 数据集
 */
public class ReportDataSet {
    private String uuid;
    private String name;
    private String groupId;
    /**
     * Held as a plain string, unlike the enum in ReportDataConnect, so any text can be stored and
     * nothing here checks it against known templates.
     */
    private String connectTemplate;    // 连接模板: EdcApps, EdcTask, CubeForm, CubeMode, DataBase, Interfaces, Esb ... (表中的 template)
    private String connectTemplateId;    // 模板对应的id, 如数据源名、表单id (表中的 templateId)
    /**
     * connectName and connectTemplateName are separate display values; nothing here derives them
     * from connectTemplate or connectTemplateId.
     */
    private String connectName;
    private String connectTemplateName;
    private String hostname;
    private String image;
    /**
     * A primitive long, so an unset creator reads 0 while creatorName stays null.
     */
    private long creator;
    private String creatorName;
    private String createTime;
    /**
     * Defaults to 0; this class does not order equal values any further.
     */
    private int showOrder;
    /**
     * A primitive boolean, so a data set never given a value counts as new.
     */
    private boolean update;    // 保存时是否为更新(否则为新建)
    /**
     * The three lists start null, not empty. They are stored and returned as the same list
     * objects, so callers must null-check them, and edits made through a getter change this data
     * set.
     */
    private List<ReportDataSetTable> tables;    // 数据集中的表
    private List<DataSetShowField> showFields;    // 展示字段
    /**
     * Reuses ReportDataSetTable for custom columns, so regular and custom tables share one shape
     * and differ only by which list holds them.
     */
    private List<ReportDataSetTable> customTables;    // 计算列、聚合列

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConnectTemplate() {
        return connectTemplate;
    }

    public void setConnectTemplate(String connectTemplate) {
        this.connectTemplate = connectTemplate;
    }

    public String getConnectTemplateId() {
        return connectTemplateId;
    }

    public void setConnectTemplateId(String connectTemplateId) {
        this.connectTemplateId = connectTemplateId;
    }

    public String getConnectName() {
        return connectName;
    }

    public void setConnectName(String connectName) {
        this.connectName = connectName;
    }

    public String getConnectTemplateName() {
        return connectTemplateName;
    }

    public void setConnectTemplateName(String connectTemplateName) {
        this.connectTemplateName = connectTemplateName;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public List<ReportDataSetTable> getTables() {
        return tables;
    }

    public void setTables(List<ReportDataSetTable> tables) {
        this.tables = tables;
    }

    public List<DataSetShowField> getShowFields() {
        return showFields;
    }

    public void setShowFields(List<DataSetShowField> showFields) {
        this.showFields = showFields;
    }

    public List<ReportDataSetTable> getCustomTables() {
        return customTables;
    }

    public void setCustomTables(List<ReportDataSetTable> customTables) {
        this.customTables = customTables;
    }
}
