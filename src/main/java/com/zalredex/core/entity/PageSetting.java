/*
 * Ties a sheet index to its optional page-split settings and tells, for each field, which role
 * that field plays in the split.
 */
package com.zalredex.core.entity;

/**
 * 工作页设置: 分页设置
 */
public class PageSetting {
    private int sheetIndex;
    private boolean enableSplit;
    /**
     * Can be null even when enableSplit is true; checkSplitType tests only this reference and
     * never looks at the flag.
     */
    private PageSplitSetting split;

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public boolean isEnableSplit() {
        return enableSplit;
    }

    public void setEnableSplit(boolean enableSplit) {
        this.enableSplit = enableSplit;
    }

    public PageSplitSetting getSplit() {
        return split;
    }

    public void setSplit(PageSplitSetting split) {
        this.split = split;
    }

    /**
     * 0: 非拆分字段, 1: 主字段, 2: 拆分字段; 没有分页设置时为 0
     */
    public int checkSplitType(AnalysisField field) {
        return split == null ? 0 : split.checkSplitType(field);
    }
}
