/*
 * Describes one column of a paged table as a chainable mutable bean: width, heading, source
 * column, sort key, an optional transform method with extra arguments, and a hidden flag. The
 * longer constructors build on one another, each calling the next shorter one and then setting one
 * more field, so a six-argument call sets width, text, column, orderkey, transmethod and otherpara
 * in that order. The two-argument form stands apart and sets only hide and column. Any field no
 * constructor argument covers stays null.
 */
package com.zalredex.core.entity;

/**
 * 分页列表的一列.
 * Setters return this so they can be chained.
 */
public class SplitTableColBean {
    private String width;    // 列宽, 如 "10%"
    private String text;    // 列标题
    private String column;    // 列名(backfields 中的名字)
    private String orderkey;    // 排序字段, 空则不能排序
    private String transmethod;    // 转换方法: 类名.方法名
    private String otherpara;    // 转换方法的其它参数, 如 "column:uuid"
    /**
     * Held as text; the two-argument constructor is the only constructor that sets it.
     */
    private String hide;    // "true" 为隐藏列

    /**
     * Leaves every field null; fill it through the chained setters.
     */
    public SplitTableColBean() {
    }

    /**
     * A hidden column, e.g. ("true", "isCancel").
     */
    public SplitTableColBean(String hide, String column) {
        // Argument order differs from the other constructors: hide comes first, and width, text,
        // orderkey and the transform fields stay null.
        this.hide = hide;
        this.column = column;
    }

    public SplitTableColBean(String width, String text, String column) {
        this.width = width;
        this.text = text;
        this.column = column;
    }

    /**
     * Delegates to the three-argument form first, so width, text and column are set before
     * orderkey.
     */
    public SplitTableColBean(String width, String text, String column, String orderkey) {
        this(width, text, column);
        this.orderkey = orderkey;
    }

    /**
     * Builds on the four-argument form, so the sort key is set before the transform method.
     */
    public SplitTableColBean(String width, String text, String column, String orderkey, String transmethod) {
        this(width, text, column, orderkey);
        this.transmethod = transmethod;
    }

    /**
     * Each level of this chain sets exactly one field, so a column with a transform but no sort
     * key needs null passed for orderkey.
     */
    public SplitTableColBean(String width, String text, String column, String orderkey, String transmethod, String otherpara) {
        this(width, text, column, orderkey, transmethod);
        this.otherpara = otherpara;
    }

    public String getWidth() {
        return width;
    }

    public SplitTableColBean setWidth(String width) {
        this.width = width;
        return this;
    }

    public String getText() {
        return text;
    }

    public SplitTableColBean setText(String text) {
        this.text = text;
        return this;
    }

    public String getColumn() {
        return column;
    }

    public SplitTableColBean setColumn(String column) {
        this.column = column;
        return this;
    }

    public String getOrderkey() {
        return orderkey;
    }

    public SplitTableColBean setOrderkey(String orderkey) {
        this.orderkey = orderkey;
        return this;
    }

    public String getTransmethod() {
        return transmethod;
    }

    public SplitTableColBean setTransmethod(String transmethod) {
        this.transmethod = transmethod;
        return this;
    }

    public String getOtherpara() {
        return otherpara;
    }

    public SplitTableColBean setOtherpara(String otherpara) {
        this.otherpara = otherpara;
        return this;
    }

    public String getHide() {
        return hide;
    }

    public SplitTableColBean setHide(String hide) {
        this.hide = hide;
        return this;
    }
}
