/*
 * Holds one group of the left-side group tree, with its display order, its delete flag and the
 * data sets filed under it.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 左侧分组树的一个分组. groupId/groupName are other names for uuid/name: some queries select
 * "uuid as groupId, name as groupName", and callers read either pair.
 */
public class LeftGroup {
    private String uuid;
    private String name;
    private int showorder;
    private int canDelete;      // 1: 无引用, 可删除
    /**
     * The data sets in this group; it stays null until a caller sets it.
     */
    private List<ReportDataSet> dataSetList;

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

    /**
     * The alias accessors read and write the same uuid field, so setting groupId overwrites uuid
     * and the reverse.
     */
    public String getGroupId() {
        return uuid;
    }

    public void setGroupId(String groupId) {
        this.uuid = groupId;
    }

    /**
     * The same holds for name: getGroupName and getName always return one shared value.
     */
    public String getGroupName() {
        return name;
    }

    public void setGroupName(String groupName) {
        this.name = groupName;
    }

    public int getShoworder() {
        return showorder;
    }

    public void setShoworder(int showorder) {
        this.showorder = showorder;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public List<ReportDataSet> getDataSetList() {
        return dataSetList;
    }

    public void setDataSetList(List<ReportDataSet> dataSetList) {
        this.dataSetList = dataSetList;
    }
}
