/*
 * Holds one saved snapshot of a sheet as a mutable bean: its id, the sheet it was taken from, a
 * name, the advanced-search and tab settings as JSON text, and a creation time. Every value, the
 * time included, is a plain string set and read through getter/setter pairs, with no checks or
 * defaults.
 */
package com.zalredex.core.entity;

/**
 * 工作页快照 (EDC_REPORTSHEETSNAPSHOT)
 */
public class SheetSnapshot {
    /**
     * Identifier of this snapshot row; nothing in this bean generates, fills or checks it, so it
     * stays null until set.
     */
    private String uuid;
    private String sheetId;
    private String name;    // 快照名称
    /**
     * Raw JSON text; this bean neither parses nor validates it, so whoever writes it must
     * serialise it and whoever reads it must parse it.
     */
    private String advanced;    // 高级搜索(JSON)
    private String allSheets;    // 所有页签(JSON)
    /**
     * Kept as text, so no date format or time zone is enforced here.
     */
    private String createTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdvanced() {
        return advanced;
    }

    public void setAdvanced(String advanced) {
        this.advanced = advanced;
    }

    public String getAllSheets() {
        return allSheets;
    }

    public void setAllSheets(String allSheets) {
        this.allSheets = allSheets;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
