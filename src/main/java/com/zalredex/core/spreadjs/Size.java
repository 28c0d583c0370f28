package com.zalredex.core.spreadjs;

/**
 * Size of one row or column. A hidden row or column has visible 0 and size 0.
 */
public class Size {
    private int size;
    private int visible = 1;

    public Size() {
    }

    public Size(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
