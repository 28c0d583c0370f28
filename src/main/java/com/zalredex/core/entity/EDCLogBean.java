/*
 * Holds one operation log entry: its id, its readable content, and the SQL that undoes and redoes
 * the operation, each kept as a raw string.
 */
package com.zalredex.core.entity;

/**
 * edc_log 行: 日志内容及撤销/重做的sql(JSON数组字符串)
 */
public class EDCLogBean {
    private String logId;
    private String logContent;
    /**
     * JSON array text of statements, stored unparsed; callers must parse it before they can run
     * the statements one by one.
     */
    private String rollbackSql;
    private String redoSql;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public String getRollbackSql() {
        return rollbackSql;
    }

    public void setRollbackSql(String rollbackSql) {
        this.rollbackSql = rollbackSql;
    }

    public String getRedoSql() {
        return redoSql;
    }

    public void setRedoSql(String redoSql) {
        this.redoSql = redoSql;
    }
}
