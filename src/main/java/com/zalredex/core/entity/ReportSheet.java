/*
 * Holds one report sheet: where it lives (app, group, board), its type, its fields for custom or
 * grouped cross reports, its query area, and its sheet and workbook properties. The type is an
 * enum in memory, but the String accessors convert it to and from its name, so names are
 * exchanged, not ordinals. Every list starts null.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.QuickType;

import java.util.List;

/**
 * 报表 (工作页)
 */
public class ReportSheet {
    private String uuid;
    private String appid;
    private String name;
    private String groupId;
    /**
     * Records both its group and its board as plain ids; nothing here checks that they agree.
     */
    private String boardId;
    private QuickType quickType;    // 报表类型 (表中 quickType 存其名字)
    /**
     * A primitive long, so an unset creator reads 0; unlike the other records, this one has no
     * creatorName.
     */
    private long creator;
    private String createTime;
    private String cusCode;    // 自定义代码
    private int showorder;
    private String previewImage;    // 预览图
    /**
     * For example, if earlier tabs hold 3 and 5 fields, this tab's first field uses style index 8,
     * and the first tab starts at 0.
     */
    private int firstStyleIndex;    // 本页签第一个字段的样式序号, 前面页签的字段数之和
    /**
     * Used by custom reports, while xFields, yFields and zFields serve grouped cross reports. This
     * class does not check which set is filled for a given quickType.
     */
    private List<AnalysisField> fields;    // 自定义报表的字段
    private List<AnalysisLineField> xFields;    // 分组交叉报表: 行
    private List<AnalysisLineField> yFields;    // 列
    private List<AnalysisLineField> zFields;    // 值
    private List<QueryField> queryFields;    // 查询区字段
    /**
     * A list of per-tab properties sits beside one workbook-level object; both are stored exactly
     * as given.
     */
    private List<EdcReportSheetProps> sheetProps;    // 页签属性
    private EdcReportWorkbookProps workbookProps;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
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

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public QuickType getQuickType() {
        return quickType;
    }

    public void setQuickType(QuickType quickType) {
        this.quickType = quickType;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCusCode() {
        return cusCode;
    }

    public void setCusCode(String cusCode) {
        this.cusCode = cusCode;
    }

    public int getShoworder() {
        return showorder;
    }

    public void setShoworder(int showorder) {
        this.showorder = showorder;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public int getFirstStyleIndex() {
        return firstStyleIndex;
    }

    public void setFirstStyleIndex(int firstStyleIndex) {
        this.firstStyleIndex = firstStyleIndex;
    }

    public List<AnalysisField> getFields() {
        return fields;
    }

    public void setFields(List<AnalysisField> fields) {
        this.fields = fields;
    }

    public List<AnalysisLineField> getxFields() {
        return xFields;
    }

    public void setxFields(List<AnalysisLineField> xFields) {
        this.xFields = xFields;
    }

    public List<AnalysisLineField> getyFields() {
        return yFields;
    }

    public void setyFields(List<AnalysisLineField> yFields) {
        this.yFields = yFields;
    }

    public List<AnalysisLineField> getzFields() {
        return zFields;
    }

    public void setzFields(List<AnalysisLineField> zFields) {
        this.zFields = zFields;
    }

    public List<QueryField> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    public List<EdcReportSheetProps> getSheetProps() {
        return sheetProps;
    }

    public void setSheetProps(List<EdcReportSheetProps> sheetProps) {
        this.sheetProps = sheetProps;
    }

    public EdcReportWorkbookProps getWorkbookProps() {
        return workbookProps;
    }

    public void setWorkbookProps(EdcReportWorkbookProps workbookProps) {
        this.workbookProps = workbookProps;
    }

    /**
     * The name of quickType, as the insert stores it; null when quickType is unset.
     */
    public String getQuickTypeStr() {
        // Pairs with setQuickTypeStr: the name written here parses back to the same constant
        // there.
        return quickType == null ? null : quickType.name();
    }

    /**
     * Parses a stored name such as "Custom"; an unknown or empty name leaves quickType null.
     */
    public void setQuickTypeStr(String quickTypeStr) {
        // Catching Exception lets a null argument end as null too, rather than as an error,
        // because valueOf throws NullPointerException on null.
        try {
            this.quickType = QuickType.valueOf(quickTypeStr);
        } catch (Exception e) {
            this.quickType = null;
        }
    }
}
