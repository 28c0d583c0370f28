/*
 * Mutable holder for one cell's position and its extent. The no-arg constructor leaves all four
 * values at 0, and no setter checks ranges.
 */
package com.zalredex.core.entity;

/**
 * 单元格位置: 行(x)、列(y), 以及行数、列数(或下、右边界, 依调用方而定)
 */
public class OffSet {
    private int x;
    private int y;
    /**
     * The caller decides whether this pair is a count or an edge index; nothing here converts
     * between the two.
     */
    private int xCount;
    private int yCount;

    public OffSet() {
    }

    public OffSet(int x, int y, int xCount, int yCount) {
        this.x = x;
        this.y = y;
        this.xCount = xCount;
        this.yCount = yCount;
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

    public int getxCount() {
        return xCount;
    }

    public void setxCount(int xCount) {
        this.xCount = xCount;
    }

    public int getyCount() {
        return yCount;
    }

    public void setyCount(int yCount) {
        this.yCount = yCount;
    }
}
