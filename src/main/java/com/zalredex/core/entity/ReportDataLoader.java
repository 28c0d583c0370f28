/*
 * Records a data loader's identity, its group by both id and name, and who created and last
 * updated it and when. Fields are stored exactly as set, and ReportDataLoaderWithGroupList extends
 * the class with a group list.
 */
package com.zalredex.core.entity;

/**
 * 数据加载器
 */
public class ReportDataLoader {
    private String uuid;
    private String name;
    private String groupId;
    /**
     * Kept alongside groupId as a separate value; setting one does not update the other.
     */
    private String groupName;
    /**
     * A primitive long, as is updater, so either one reads 0 when unset while its matching name
     * field reads null.
     */
    private long creator;
    private String creatorName;
    /**
     * Date-times are plain strings here, so ordering or comparing them depends on the format
     * callers put in.
     */
    private String createDateTime;
    private long updater;
    private String updaterName;
    private String updateDateTime;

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public long getUpdater() {
        return updater;
    }

    public void setUpdater(long updater) {
        this.updater = updater;
    }

    public String getUpdaterName() {
        return updaterName;
    }

    public void setUpdaterName(String updaterName) {
        this.updaterName = updaterName;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
