/*
 * Describes a data connection and can start a ReportDataSet from it. The template is kept as an
 * enum, but setTemplateStr accepts the template's stored name and toDataSet writes the name back
 * out. A connection read as text and turned into a data set therefore keeps the same template
 * string.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.DataSetTemplateType;

/**
 * 数据连接
 */
public class ReportDataConnect {
    private String uuid;
    private String name;
    private long creator;
    private String creatorName;
    private String createTime;
    private DataSetTemplateType template;    // 连接模板
    private String templateid;
    private String templateName;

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

    public DataSetTemplateType getTemplate() {
        return template;
    }

    public void setTemplate(DataSetTemplateType template) {
        this.template = template;
    }

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateStr(String templateStr) {
        try {
            // Enum.valueOf throws on an unknown name and also on null. The catch handles both
            // cases and leaves template null instead of failing the caller.
            this.template = DataSetTemplateType.valueOf(templateStr);
        } catch (Exception e) {
            this.template = null;
        }
    }

    /**
     * Fills only connectTemplate and connectTemplateId. Every other field of the new data set,
     * uuid and name included, stays at its default.
     */
    public ReportDataSet toDataSet() {
        ReportDataSet dataSet = new ReportDataSet();
        // A null template gives a null connectTemplate rather than a NullPointerException.
        dataSet.setConnectTemplate(template == null ? null : template.name());
        dataSet.setConnectTemplateId(templateid);
        return dataSet;
    }
}
