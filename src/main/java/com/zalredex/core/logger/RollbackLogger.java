/*
 * Gathers the SQL needed to undo an operation, and optionally to redo it, under one random uuid,
 * then writes it as a single edc_log row with the operator, the time and the log type. The
 * database flags must be set before insert rollbacks are added, because the statement text is
 * built when it is added. logType and logRefType must be set before submit, which reads their
 * codes.
 */
package com.zalredex.core.logger;

import com.alibaba.fastjson.JSON;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *
 * @ClassName: RollbackLogger
 * @Description: TODO(记录可回滚的操作)
 *
 */
public class RollbackLogger {
    // 回滚sql
    private List<String> rollbackSql;

    // 重做sql
    private List<String> redoSql;

    // 唯一标识
    private String uuid;

    /**
     * Supplies the operator name that submit writes.
     */
    private User user;

    /**
     * The database flags choose quoting and the form of the row union; with neither flag set, the
     * form with "from dual" is used.
     */
    private boolean isMysql;

    private boolean isSqlServer;

    private LoggerType logType;

    private LoggerRefType logRefType;

    private String logRef;

    private String logContent;

    /**
     * Starts with an empty rollback list and no redo list; redoSql stays null unless setRedoSql is
     * called.
     */
    public RollbackLogger(User user) {
        this.rollbackSql = new ArrayList<>();
        this.uuid = UUID.randomKey();
        this.user = user;
    }

    public void addRollbackSql(String sql) {
        this.rollbackSql.add(sql);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     *
     * @Title: addRollbackSql
     * @Description: TODO(添加多种类型sql)
     * @param @param insert
     * @return void
     */
    public void addRollbackSql(RollbackSqlType insert, String tableName, List<Map> dataSetList) {
        // Only insert is handled; update, delete and ddl add nothing.
        switch (insert) {
        case insert:
            addInsertRollbackSql(tableName, dataSetList);
            break;
        }
    }

    /**
     * Builds one insert...select statement that restores all the rows; an empty list adds no
     * statement.
     */
    private void addInsertRollbackSql(String tableName, List<Map> list) {
        if (list.size() > 0) {
            // Column names and their order come from the first row's keys; later rows are read by
            // those keys, so a missing key gives null and an extra key is ignored.
            Set<String> keySet = list.get(0).keySet();
            // Example with neither flag set: rows {a=1,b=null} and {a=x'y,b=2} give insert into t
            // (a,b) select '1',null from dual union all select 'x''y','2' from dual. MySQL also
            // doubles backslashes, and MySQL or SQL Server leave out from dual.
            addRollbackSql("insert into " + tableName + " (" + keySet.stream().collect(Collectors.joining(",")) + ") "
                    + list.stream()
                            .map(d -> "select "
                                    + keySet.stream().map(dataSet -> d.get(dataSet) == null ? "null"
                                            : "'" + (isMysql ? Util.null2String(d.get(dataSet)).replace("\\", "\\\\")
                                                    : Util.null2String(d.get(dataSet))).replace("'", "''") + "'")
                                            .collect(Collectors.joining(",")))
                            .collect(Collectors.joining(isMysql||isSqlServer ? " union all " : " from dual union all ",
                                    "", isMysql||isSqlServer ? "" : " from dual")));
        }
    }

    public boolean isMysql() {
        return isMysql;
    }

    public void setMysql(boolean mysql) {
        isMysql = mysql;
    }

    public boolean isSqlServer() {
        return isSqlServer;
    }

    public void setSqlServer(boolean sqlServer) {
        isSqlServer = sqlServer;
    }

    /**
     * Inserts the log row with the rollback and redo lists serialized as JSON; logType, logRefType
     * and user must be non-null.
     */
    public void submit() {
        DBUtil.update(" insert into edc_log (uuid, logtype, logRef, logRefType, logcontent, operatorName, operateDatetime, rollbackSql, redoSql) values (?,?,?,?,?,?,?,?,?)",
                uuid, logType.getCode(), logRef, logRefType.getCode(), logContent, user.getLastname(), DateUtil.getCurDateTime(),
                JSON.toJSONString(rollbackSql), JSON.toJSONString(redoSql));
    }

    public LoggerType getLogType() {
        return logType;
    }

    public void setLogType(LoggerType logType) {
        this.logType = logType;
    }

    public LoggerRefType getLogRefType() {
        return logRefType;
    }

    public void setLogRefType(LoggerRefType logRefType) {
        this.logRefType = logRefType;
    }

    public String getLogRef() {
        return logRef;
    }

    public void setLogRef(String logRef) {
        this.logRef = logRef;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public String getLogContent() {
        return logContent;
    }

    public List<String> getRedoSql() {
        return redoSql;
    }

    public void setRedoSql(List<String> redoSql) {
        this.redoSql = redoSql;
    }

    public void setRollbackSql(List<String> rollbackSql) {
        this.rollbackSql=rollbackSql;
    }
}
