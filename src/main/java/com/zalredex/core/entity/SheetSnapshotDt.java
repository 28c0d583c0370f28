/*
 * Holds one per-tab detail row of a sheet snapshot as a mutable bean, tying a snapshot id and
 * sheet id to the tab's position and that tab's analysis result stored as JSON text.
 */
package com.zalredex.core.entity;

/**
 * 工作页快照明细, 每个页签一行 (EDC_REPORTSHEETSNAPSHOTDT)
 */
public class SheetSnapshotDt {
    /**
     * Identifier of this detail row; nothing here generates it, so it is null until set.
     */
    private String uuid;
    private String snapshotId;
    private String sheetId;
    /**
     * A primitive int, so a row whose index was never set reads as 0, the same as one explicitly
     * set to 0.
     */
    private int sheetIndex;
    /**
     * Raw JSON text; nothing in this bean parses or checks it.
     */
    private String workbook;    // 页签分析结果(JSON)
    /**
     * Stored as a string, so no date format is enforced.
     */
    private String createTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public String getWorkbook() {
        return workbook;
    }

    public void setWorkbook(String workbook) {
        this.workbook = workbook;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
