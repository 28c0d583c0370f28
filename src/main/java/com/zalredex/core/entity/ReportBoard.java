/*
 * Describes one board by its id, name, owning group, creator and display order, all stored exactly
 * as set.
 */
package com.zalredex.core.entity;

/**
 * 看板
 */
public class ReportBoard {
    private String uuid;
    private String name;
    private String groupId;
    /**
     * A primitive long, so an unset creator is 0 rather than null, while creatorName may still be
     * null.
     */
    private long creator;
    private String creatorName;
    private String createTime;
    /**
     * Defaults to 0 when never set, so boards without an order all share 0; this class does not
     * break ties.
     */
    private int showorder;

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

    public int getShoworder() {
        return showorder;
    }

    public void setShoworder(int showorder) {
        this.showorder = showorder;
    }
}
