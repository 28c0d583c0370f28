/*
 * Collects the state of one operation log entry: who acted, what was acted on, timestamps and
 * before/after row snapshots. The constructor calls init, which stamps the current date and time
 * and creates empty snapshot collections, so handleBeforeOp can be called right away to record a
 * table's rows before a change. Callers fill user, operate, params and the other descriptive
 * fields through setters, then call generateMainLog, which writes one row to edc_operate_log from
 * those fields.
 */
package com.zalredex.core.util;

import com.zalredex.action.BizLogContext;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtil {



    /**
     * Must be set before generateMainLog, which reads its UID and login IP.
     */
    protected User user;
    /**
     * 主表ID
     */
    protected String mainId;
    /** 主要数据主键*/
    protected String mainPrimarykey;
    /**  操作动作类型**/
    private String OperateType;
    /** 主要数据sql*/
    protected String mainSql;
    /** 主要数据名称使用的方法名称 */
    protected String mainTargetNameMethod;
    /** 主要数据名称使用的列 */
    protected String mainTargetNameColumn;
    /** 主要数据其他参数 */
    protected String methodOtherParams;
    /** 当前时间 */
    protected Date date;
    /** 创建时间 */
    private String createdate;
    /**
     * Time part of the creation stamp, set by init together with createdate; generateMainLog
     * writes it into operatetime.
     */
    private String createtime;
    /**
     * modetype, pagetype, targetId and operate are written as they are into the columns of the
     * same name by generateMainLog; only their setters assign them.
     */
    private String modetype;
    private String pagetype;
    private String targetId;
    private String operate;
    /**
     * Stored through toString() in the params column, so it must be non-null when generateMainLog
     * runs; any object whose toString gives the wanted text works.
     */
    private Object params;
    private String description;



    /** 操作的内容 */
    protected List<BizLogContext> bizLogContexts;
    /** 主要数据操作前的数据 */
    protected Map<String,Map<String,Object>> mainOldData = null;
    /** 主要数据操作后的数据 */
    protected List<Map<String,Object>> mainNewData = null;
    /** 拓展的数据操作前的数据 */
    private Map<String,List<Map>> subOldDataMap = null;
    /** 拓展的数据操作后的数据 */
    private Map<String,List<Map>> subNewDataMap = null;
    /**
     * Keyed by table name like subOldDataMap; handleBeforeOp stores here the exact select it ran
     * for that table.
     */
    private Map<String,String> subNewDataSql = null;


    /** 基本的日志操作日志 */
    protected BizLogContext baseBizLogContext;

    protected boolean hasSubBizLog = false;

    /**
     * Runs init so every instance starts with fresh timestamps and non-null collections.
     */
    public LogUtil(){
        this.init();
    }

    /**
     * Protected, so a subclass may override it; an override that skips these assignments leaves
     * the collections null and handleBeforeOp would then throw.
     */
    protected void init(){
        bizLogContexts = new ArrayList<BizLogContext>();
        // date, createdate and createtime are captured once here, so they record when the object
        // was built, not when generateMainLog runs.
        date = new Date();
        createdate = DateUtil.getCurrentDateString();
        createtime = DateUtil.getOnlyCurrentTimeString();


        // Each snapshot collection starts empty and non-null; baseBizLogContext, mainId and the
        // other descriptive fields stay null until set.
        mainOldData = new HashMap<String,Map<String,Object>>();
        subNewDataSql = new HashMap<String,String>();
        this.mainNewData = new ArrayList<Map<String,Object>>();
        this.subOldDataMap = new HashMap<String,List<Map>>();
        this.subNewDataMap = new HashMap<String,List<Map>>();



    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getMainPrimarykey() {
        return mainPrimarykey;
    }

    public void setMainPrimarykey(String mainPrimarykey) {
        this.mainPrimarykey = mainPrimarykey;
    }

    public String getMainSql() {
        return mainSql;
    }

    public void setMainSql(String mainSql) {
        this.mainSql = mainSql;
    }

    public String getMainTargetNameMethod() {
        return mainTargetNameMethod;
    }

    public void setMainTargetNameMethod(String mainTargetNameMethod) {
        this.mainTargetNameMethod = mainTargetNameMethod;
    }

    public String getMainTargetNameColumn() {
        return mainTargetNameColumn;
    }

    public void setMainTargetNameColumn(String mainTargetNameColumn) {
        this.mainTargetNameColumn = mainTargetNameColumn;
    }

    public String getMethodOtherParams() {
        return methodOtherParams;
    }

    public void setMethodOtherParams(String methodOtherParams) {
        this.methodOtherParams = methodOtherParams;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<BizLogContext> getBizLogContexts() {
        return bizLogContexts;
    }

    public void setBizLogContexts(List<BizLogContext> bizLogContexts) {
        this.bizLogContexts = bizLogContexts;
    }

    public Map<String, Map<String, Object>> getMainOldData() {
        return mainOldData;
    }

    public void setMainOldData(Map<String, Map<String, Object>> mainOldData) {
        this.mainOldData = mainOldData;
    }

    public Map<String, String> getSubNewDataSql() {
        return subNewDataSql;
    }

    /**
     * Setting null here makes later handleBeforeOp calls throw NullPointerException, since it
     * writes into this map.
     */
    public void setSubNewDataSql(Map<String, String> subNewDataSql) {
        this.subNewDataSql = subNewDataSql;
    }

    public List<Map<String, Object>> getMainNewData() {
        return mainNewData;
    }

    public void setMainNewData(List<Map<String, Object>> mainNewData) {
        this.mainNewData = mainNewData;
    }

    public Map<String, List<Map>> getSubOldDataMap() {
        return subOldDataMap;
    }

    /**
     * Same rule as setSubNewDataSql: handleBeforeOp puts rows into this map, so it must not be
     * replaced with null.
     */
    public void setSubOldDataMap(Map<String, List<Map>> subOldDataMap) {
        this.subOldDataMap = subOldDataMap;
    }

    public Map<String, List<Map>> getSubNewDataMap() {
        return subNewDataMap;
    }

    public void setSubNewDataMap(Map<String, List<Map>> subNewDataMap) {
        this.subNewDataMap = subNewDataMap;
    }

    public BizLogContext getBaseBizLogContext() {
        return baseBizLogContext;
    }

    public void setBaseBizLogContext(BizLogContext baseBizLogContext) {
        this.baseBizLogContext = baseBizLogContext;
    }

    public boolean isHasSubBizLog() {
        return hasSubBizLog;
    }

    public void setHasSubBizLog(boolean hasSubBizLog) {
        this.hasSubBizLog = hasSubBizLog;
    }

    public String getOperateType() {
        return OperateType;
    }

    /**
     * Backs the operatetype column in generateMainLog.
     */
    public void setOperateType(String operateType) {
        OperateType = operateType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public String getCreatedate() {
        return createdate;
    }

    /**
     * The same value fills both operatedate and createdate in generateMainLog.
     */
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModetype() {
        return modetype;
    }

    public void setModetype(String modetype) {
        this.modetype = modetype;
    }

    public String getPagetype() {
        return pagetype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    /**
     * Reads every row of tableName matching condition and keeps them as that table's before-image.
     * condition goes in verbatim after where, so it must be a complete predicate; e.g. table t and
     * condition id = 5 run select * from t where id = 5. Calling again for the same table replaces
     * both the earlier rows and the earlier SQL.
     */
    public void handleBeforeOp(String tableName,String condition){

        String dataSql = "select * from "+tableName+" where "+condition;
        List<Map> props = DBUtil.queryForList(dataSql,Map.class);
        this.subOldDataMap.put(tableName,props);
        // Goes through the getter rather than the field, so a subclass overriding getSubNewDataSql
        // decides which map receives the SQL.
        this.getSubNewDataSql().put(tableName,dataSql);
    }

    /**
     * Inserts one edc_operate_log row with a fresh uuid from ReportUtil.UUID(). The 13
     * placeholders are bound in column order: createtime fills operatetime, createdate fills both
     * operatedate and createdate, and clientip comes from the user's login IP. user and params
     * must be non-null, since both are dereferenced.
     */
    public void generateMainLog(){

        String uuid = ReportUtil.UUID();

        DBUtil.update(" insert into edc_operate_log (uuid, operator, operate, modetype, pagetype, targetid, params, operatetype, " +
                        "clientip, operatedate, operatetime, description, createdate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?)",
                uuid, user.getUID(), operate, modetype, pagetype, targetId, params.toString(), OperateType, user.getLoginip(), createdate,
                createtime, description, createdate);
    }
    public void generateDetailLog(){
    }



}
