/*
 * Places one sheet on a board by id, name, size and position, plus a layout type string. All
 * values are stored as given, with no range checks.
 */
package com.zalredex.core.entity;

/**
 * 看板中工作页的布局
 */
public class ReportBoardLayout {
    private String i;    // 工作页id (sheetId)
    private String name;    // 工作页名称
    private int w;    // 宽
    private int h;    // 高
    /**
     * Plain ints like w and h, so a layout read before being set reports 0 for each.
     */
    private int x;
    private int y;
    /**
     * Free text; this class enforces no set of allowed values.
     */
    private String type;    // 布局类型

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
