/*
 * Holds one report's identity, description and creation record as a mutable bean; nothing here
 * validates or links the fields.
 */
package com.zalredex.core.entity;

/**
 * 报表
 */
public class Report {
    private String uuid;
    private String name;
    private String description;
    /**
     * A primitive long, so an unset creator reads as 0 rather than null; creatorName is stored
     * apart and is not derived from it.
     */
    private long creator;
    private String creatorName;
    /**
     * Kept as text in whatever form the setter receives.
     */
    private String createTime;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
