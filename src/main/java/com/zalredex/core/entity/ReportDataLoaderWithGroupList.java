/*
 * Extends the loader record with a list of LeftGroup entries, which starts null and is stored as
 * passed in.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 数据加载器, 带分组列表
 */
public class ReportDataLoaderWithGroupList extends ReportDataLoader {
    private List<LeftGroup> groupList;

    public List<LeftGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<LeftGroup> groupList) {
        this.groupList = groupList;
    }
}
