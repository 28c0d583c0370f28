/*
 * Describes one paged table as a mutable bean: its page ids, row checkbox mode, data source, the
 * pieces of a select statement (fields, from, where, order by, primary key, sort direction,
 * distinct flag), the page size, its columns, the per-row operations and its checkbox setting. The
 * SQL is kept as separate text fragments rather than one built statement, and nothing here joins,
 * escapes or checks them. Every field starts null and each is filled through its setter.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 分页列表: 前端分页表格的查询(SQL 片段)、列和操作, 由 SplitTableUtil 处理.
 * Setters return this so they can be chained.
 */
public class SplitTableBean {
    private String pageID;
    private String pageUID;
    /**
     * Compared as text by its users; any value other than the checkbox mode simply means rows
     * without checkboxes.
     */
    private String tableType;    // checkbox 时每行有复选框
    private String poolname;    // 数据源, 空为本地库
    /**
     * The select list as SQL text; column names given to SplitTableColBean.column are meant to
     * match names in it.
     */
    private String backfields;    // select 的字段
    private String sqlform;    // from 子句(可带 from, 也可只是表名)
    /**
     * Raw SQL text stored as given; this bean does not prefix it with where or combine it with
     * other fragments.
     */
    private String sqlwhere;
    private String sqlorderby;
    /**
     * Plain text only; the bean does not tie it to any entry of cols.
     */
    private String sqlprimarykey;
    private String sqlsortway;    // asc / desc
    private String sqlisdistinct;    // "true" / "false"
    /**
     * A string rather than a number, so a value such as "10" must be parsed by whoever reads it;
     * nothing here rejects empty, zero or non-numeric text.
     */
    private String pagesize;
    /**
     * Starts null; setCols keeps the caller's list object itself, so adding to that list
     * afterwards also changes this table's columns.
     */
    private List<SplitTableColBean> cols;
    /**
     * Null until set; the operations object wraps the list of row buttons.
     */
    private SplitTableOperateBean operates;    // 行操作按钮
    /**
     * Null until set; nothing here requires it to agree with tableType.
     */
    private Checkboxpopedom checkboxpopedom;

    public String getPageID() {
        return pageID;
    }

    public SplitTableBean setPageID(String pageID) {
        this.pageID = pageID;
        return this;
    }

    public String getPageUID() {
        return pageUID;
    }

    public SplitTableBean setPageUID(String pageUID) {
        this.pageUID = pageUID;
        return this;
    }

    public String getTableType() {
        return tableType;
    }

    public SplitTableBean setTableType(String tableType) {
        this.tableType = tableType;
        return this;
    }

    public String getPoolname() {
        return poolname;
    }

    public SplitTableBean setPoolname(String poolname) {
        this.poolname = poolname;
        return this;
    }

    public String getBackfields() {
        return backfields;
    }

    public SplitTableBean setBackfields(String backfields) {
        this.backfields = backfields;
        return this;
    }

    public String getSqlform() {
        return sqlform;
    }

    public SplitTableBean setSqlform(String sqlform) {
        this.sqlform = sqlform;
        return this;
    }

    public String getSqlwhere() {
        return sqlwhere;
    }

    public SplitTableBean setSqlwhere(String sqlwhere) {
        this.sqlwhere = sqlwhere;
        return this;
    }

    public String getSqlorderby() {
        return sqlorderby;
    }

    public SplitTableBean setSqlorderby(String sqlorderby) {
        this.sqlorderby = sqlorderby;
        return this;
    }

    public String getSqlprimarykey() {
        return sqlprimarykey;
    }

    public SplitTableBean setSqlprimarykey(String sqlprimarykey) {
        this.sqlprimarykey = sqlprimarykey;
        return this;
    }

    public String getSqlsortway() {
        return sqlsortway;
    }

    public SplitTableBean setSqlsortway(String sqlsortway) {
        this.sqlsortway = sqlsortway;
        return this;
    }

    public String getSqlisdistinct() {
        return sqlisdistinct;
    }

    public SplitTableBean setSqlisdistinct(String sqlisdistinct) {
        this.sqlisdistinct = sqlisdistinct;
        return this;
    }

    public String getPagesize() {
        return pagesize;
    }

    public SplitTableBean setPagesize(String pagesize) {
        this.pagesize = pagesize;
        return this;
    }

    public List<SplitTableColBean> getCols() {
        return cols;
    }

    /**
     * Stores the reference, not a copy, and returns this for chaining.
     */
    public SplitTableBean setCols(List<SplitTableColBean> cols) {
        this.cols = cols;
        return this;
    }

    public SplitTableOperateBean getOperates() {
        return operates;
    }

    public SplitTableBean setOperates(SplitTableOperateBean operates) {
        this.operates = operates;
        return this;
    }

    public Checkboxpopedom getCheckboxpopedom() {
        return checkboxpopedom;
    }

    public SplitTableBean setCheckboxpopedom(Checkboxpopedom checkboxpopedom) {
        this.checkboxpopedom = checkboxpopedom;
        return this;
    }
}
