/*
 * Manages data loaders stored in edc_reportDataLoader and the graph nodes stored in
 * edc_reportDLNode: creating and renaming loaders, listing them under a permission filter,
 * soft-deleting them, and saving or reading node configuration. Export gathers, for each loader
 * id, its row, its group, its nodes, and the datasets and data sources those nodes reference into
 * one map, then writes that map as a "<id>.json" zip entry. Import (uploadLoader) replays such a
 * JSON object inside one transaction, table by table. Old keys are remapped to local ones through
 * the instance maps and skip lists, which earlier steps fill and later steps read, so the call
 * order in uploadLoader matters. Nothing in this class clears those maps, so a reused instance
 * carries import state from one call to the next.
 */
package com.zalredex.core.biz.loader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.ECException;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetImpExpBiz;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.core.entity.ReportDataLoader;
import com.zalredex.core.entity.ReportDataLoaderWithGroupList;
import com.zalredex.util.DateUtil;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;
import com.zalredex.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据加载器业务逻辑封装
 */
public class DataLoaderBiz {

    /**
     * Written to only by insertData, to warn when a freshly inserted row cannot be read back.
     */
    private Logger Log = LoggerFactory.getLogger(DataLoaderBiz.class);
    /**
     * Acting user: its UID is written as creator and updater and is spliced into the permission
     * filter in list; exportLoader replaces it with the user passed in.
     */
    private User user;

    private List<String> exportIds = new ArrayList<>();

    /**
     * Maps an exported group uuid to the group uuid in this database. handleGroup fills it only
     * when no target group is given, and the loader and dataset import steps read it to rewrite
     * groupid.
     */
    private Map<String, String> groupMap = new HashMap<>();

    /**
     * Maps an exported loader uuid to the uuid it was inserted under. edc_reportDataLoaderData
     * fills it, and edc_reportDLNodeData reads it so imported nodes point at the new loader.
     */
    private Map<String, String> dataLoaderIdMap = new HashMap<>();

    /**
     * Shared old-to-new uuid map for temp tables, tables and interface tables. Table rows rewrite
     * temptableid from it, and inffield and dsfield rows rewrite tableid from it.
     */
    private Map<String, String> tableMap = new HashMap<>();

    /**
     * Maps an exported dataset uuid to its new uuid. insertData reads it for the datasetid column,
     * and node import reads it for the dataset column.
     */
    private Map<String, String> datasetidMap = new HashMap<>();

    /**
     * Uuids of table rows skipped because their dataset was skipped; inffield, infparams and
     * dsfield rows whose tableid is listed here are not imported.
     */
    private List<String> skiptableids = new ArrayList<>();

    /**
     * Checked by the dataset child-table import steps: rows whose datasetid appears here are
     * passed over.
     */
    private List<String> skipdatasetids = new ArrayList<>();

    /**
     * Maps an exported templateid to the local modeinfo or workflow_bill id resolved during
     * dataset import; filter import uses it to rewrite values of the t1.formmodeid field.
     */
    private Map<String, String> templateIdMap = new HashMap<>();


    public DataLoaderBiz(User user) {
        this.user = user;
    }

    /**
     * Dataset uuids already handled in this import, so a uuid that appears twice in the array is
     * inserted only once.
     */
    private List<String> datasetids = new ArrayList<>();
    /**
     * 保存数据加载器
     * @param name
     * @param groupId
     */
    public void save(String uuid, String name, String groupId){
        // An empty group id is stored as "default"; a null groupId or uuid throws
        // NullPointerException on isEmpty.
        if(groupId.isEmpty()){
            groupId = "default";
        }
        String current = DateUtil.getCurDateTime();
        // An empty uuid means a new loader: a key is generated and creator and updater are both
        // set to the current user with the same timestamp. Otherwise only name, group, updater and
        // update time of the existing row change, and an unknown uuid matches no row.
        if(uuid.isEmpty()){
            uuid = UUID.randomKey();
            DBUtil.update(" insert into edc_reportDataLoader (uuid, name, groupId, creator, createDateTime," +
                            "updater, updateDateTime ) values (?,?,?,?,?,?,?)", uuid, name, groupId,
                    user.getUID(), current, user.getUID(), current);
        } else {
            DBUtil.update(" update edc_reportDataLoader set name = ?, groupId = ? , updater = ?, " +
                    "updateDateTime = ? where uuid = ? ", name, groupId, user.getUID(),
                    current, uuid);
        }
    }

    /**
     * 获取数据加载器列表
     * @param searchValue
     * @param groupId
     * @return
     */
    public List<ReportDataLoader> list(String searchValue, String groupId){
        // Loaders with isDelete = 0, left-joined to their group for groupName. The "roles"
        // subquery lists analysis resources (lower-cased sourceid) for which the current user has
        // no grant, either direct (roletype 'hrm' with roleid equal to the UID) or through a role.
        // Role membership is the union of direct members, managers, and subcompany and department
        // members within the seclevel range, plus job-title members by jobtitlelevel. A loader
        // whose groupId matches such a resource is dropped. Groups with no resource entry stay
        // visible.
        String sql = " select t1.uuid, t1.name, t1.groupId, t1.creator, t1.createDateTime," +
                "t1.updater, t1.updateDateTime, t2.name groupName from "+
                "  edc_reportDataLoader t1 left join edc_reportDsGroup t2 on t1.groupId = t2.uuid "+
                "left join  (select distinct lower(appssour.sourceid) sourceid from edc_appsresource appssour " +
                "left join (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright " +
                "left join (SELECT distinct resourceid, roleid , rolelevel " +
                "FROM ( \n" +
                "        SELECT a.id AS resourceid, b.roleid , b.rolelevel " +
                "FROM HrmResource a, HrmRoleMembers b " +
                "         WHERE (a.id=b.resourceid and b.resourcetype=1)" +
                "         UNION ALL " +
                "         SELECT a.id AS resourceid, b.roleid , b.rolelevel " +
                "FROM HrmResourceManager a, HrmRoleMembers b " +
                "       WHERE (a.id=b.resourceid and b.resourcetype IN(7,8))" +
                "         UNION ALL " +
                "        SELECT a.id AS resourceid, b.roleid , b.rolelevel " +
                "FROM HrmResource a, HrmRoleMembers b " +
                "        WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto " +
                "AND b.resourcetype=2)" +
                "         UNION ALL " +
                "        SELECT a.id AS resourceid, b.roleid , b.rolelevel " +
                "FROM HrmResource a, HrmRoleMembers b " +
                "        WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto " +
                "AND b.resourcetype=3)" +
                "         UNION ALL" +
                "         SELECT a.id AS resourceid, b.roleid , b.rolelevel " +
                "FROM HrmResource a, HrmRoleMembers b " +
                "         WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR " +
                "(b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) " +
                "              OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))" +
                ") t ) rolesmember on appright.roletype = 'roles' " +
                "AND appright.roleid = rolesmember.roleid and rolesmember.resourceid =  "+user.getUID()+"  " +
                "where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis' " +
                "       and ((appright.roletype = 'hrm' and appright.roleid =  "+user.getUID()+"" +
                ") or (appright.roletype = 'roles' and  rolesmember.resourceid =  "+user.getUID()+" and " +
                "rolesmember.resourceid is not null" +
                "         ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = '')) roles  on t1.groupId = roles.sourceid "+
                " where t1.isDelete = 0 and (roles.sourceid is null or roles.sourceid = '')";
        // searchValue must not be null. The match is a case-insensitive substring on name or an
        // exact match on the lower-cased uuid; "Sales" binds "%sales%" and "sales".
        boolean hasSearch = !searchValue.isEmpty();
        // A null, empty or "all" group id means no group filter.
        boolean noGroup = groupId == null || groupId.isEmpty() || "all".equals(groupId);
        List<String> params = new ArrayList<>();
        if(hasSearch){
            sql += " and ( lower(t1.name) like ? or t1.uuid = ? ) ";
            params.add("%" + searchValue.toLowerCase() + "%");
            params.add(searchValue.toLowerCase());
        }
        if(!noGroup){
            sql += " and t1.groupId = ? ";
            params.add(groupId);
        }
        // Newest loaders come first.
        sql += " order by createDateTime desc ";
        return DBUtil.queryForList(sql, ReportDataLoader.class, params.toArray())
                .stream().map(d->{
                    // Creator and updater ids are turned into display names one row at a time
                    // after the query.
                    d.setCreatorName(ComInfoUtil.getResourceLastName(String.valueOf(d.getCreator())));
                    d.setUpdaterName(ComInfoUtil.getResourceLastName(String.valueOf(d.getUpdater())));
                    // The "default" group gets a localized label as its group name in place of the
                    // joined value.
                    if("default".equals(d.getGroupId())){
                        d.setGroupName(CommonUtil.getHtmlLabelName(389151, Util.getIntValue(CommonUtil.getLanguage())) + "");
                    }
                    return d;
                }).collect(Collectors.toList());
    }

    /**
     * 保存配置
     * @param uuid
     * @param configs
     * @param xml
     */
    public void saveConfig(String uuid, String xml, List<DataLoaderConfig> configs) {
        // Node rows are fully replaced: all existing nodes of the loader are deleted, each config
        // is re-inserted, then graphXml is written. Any failure rolls the whole transaction back
        // and is rethrown as ECException.
        DBUtil.beginTransaction();
        try {
            DBUtil.update("delete from edc_reportDLNode where dataLoaderId = ?", uuid);
            configs.stream().map(d -> {
                // Nodes without a uuid get a new key, while existing ones keep theirs, so node
                // uuids stay stable across repeated saves.
                if(d.getUuid() == null || d.getUuid().isEmpty()){
                    d.setUuid(UUID.randomKey());
                }
                // Every node is bound to this loader, whatever dataLoaderId the client sent.
                d.setDataLoaderId(uuid);
                return d;
            }).forEach(d->saveNodeConfig(d));
            DBUtil.update("update edc_reportDataLoader set graphXml =  ? where uuid = ?", xml, uuid);
            DBUtil.commitTransaction();
        } catch (Exception e) {
            DBUtil.rollbackTransaction();
            throw new ECException(e.getMessage(), e);
        }
    }

    /**
     * 按节点类型保存节点配置
     * @param config
     */
    private void saveNodeConfig(DataLoaderConfig config){
        // Each node type writes its own column set into edc_reportDLNode. sourceconnect and
        // targetconnect share one writer. A null type makes the enum switch throw
        // NullPointerException, which rolls back saveConfig.
        switch (config.getType()) {
            case sourceconnect:
            case targetconnect:
                saveSourceConnect(config);
                break;
            case sourcedataset:
                saveSourceDataSet(config);
                break;
            case filter:
                saveCalcFilter(config);
                break;
            case trans:
                saveCalcTrans(config);
                break;
            case count:
                saveCalcCount(config);
                break;
            case addSeq:
                saveCalcAddSeq(config);
                break;
            case split:
                saveCalcSplit(config);
                break;
            case merge:
                saveCalcMerge(config);
                break;
            case rowColConvert:
                saveRowColConvert(config);
                break;
            case modeSave:
                saveAfterModeSave(config);
                break;
            case sqlAction:
                saveSqlAction(config);
                break;
            case snapshot:
                saveSnapshot(config);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the DML type and SQL text as given, next to the JSON-serialized source and target
     * lists shared by every node type.
     */
    private void saveSqlAction(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, dmlType, dmlSql, " +
                        "source, target) values (?,?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getDmlType(), config.getDmlSql(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * Snapshot settings have no dedicated columns and live only in the params JSON; getConfigs
     * returns that text in params.
     */
    private void saveSnapshot(DataLoaderConfig config) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("snapshotTableName", config.getSnapshotTableName());
        jsonObject.put("snapshotType", config.getSnapshotType());
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, source, " +
                        "target, params) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()),
                jsonObject.toJSONString());
    }

    /**
     * Stores only the modeId beyond the common columns.
     */
    private void saveAfterModeSave(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, modeId, " +
                        "source, target) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getModeId(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }


    /**
     * mergeField goes to its column as JSON text, and the flags go in as plain values. params
     * repeats all four settings, including targetField, which has no column of its own.
     */
    private void saveCalcMerge(DataLoaderConfig config) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mergeField", config.getMergeField());
        jsonObject.put("mergeFlag", config.getMergeFlag());
        jsonObject.put("mergeCustomFlag", config.getMergeCustomFlag());
        jsonObject.put("targetField", config.getTargetField());
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, mergeField, mergeFlag, " +
                        "mergeCustomFlag, source, target, params) values (?,?,?,?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                JSON.toJSONString(config.getMergeField()), config.getMergeFlag(), config.getMergeCustomFlag(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()),
                jsonObject.toJSONString());
    }

    /**
     * Row/column conversion settings are kept only in params.
     */
    private void saveRowColConvert(DataLoaderConfig config) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rowField", config.getRowField());
        jsonObject.put("rowNum", config.getRowNum());
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, source, " +
                        "target, params) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()),
                jsonObject.toJSONString());
    }

    /**
     * Unlike merge, splitField is written to its column as plain text; splitFields exists only
     * inside params.
     */
    private void saveCalcSplit(DataLoaderConfig config) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("splitField", config.getSplitField());
        jsonObject.put("splitFlag", config.getSplitFlag());
        jsonObject.put("splitCustomFlag", config.getSplitCustomFlag());
        jsonObject.put("splitFields", config.getSplitFields());
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, splitField, splitFlag, " +
                        "splitCustomFlag, source, target, params) values (?,?,?,?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getSplitField(), config.getSplitFlag(), config.getSplitCustomFlag(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()),
                jsonObject.toJSONString());
    }

    /**
     * Stores the sequence name for the addSeq step.
     */
    private void saveCalcAddSeq(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, seqName, " +
                        "source, target) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getSeqName(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * Group and count field lists are stored as JSON text and read back through the
     * countGroupFieldStr and countFieldStr aliases.
     */
    private void saveCalcCount(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, countGroupField, countField, " +
                        "source, target) values (?,?,?,?,?, ?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                JSON.toJSONString(config.getCountGroupField()), JSON.toJSONString(config.getCountField()),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * transField is plain text, while the value mapping is serialized as JSON.
     */
    private void saveCalcTrans(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, transField, transDataMap, " +
                        "source, target) values (?,?,?,?,?, ?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getTransField(), JSON.toJSONString(config.getTransDataMap()),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * The filter condition is stored as JSON and read back as filterConditionStr.
     */
    private void saveCalcFilter(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, filterCondition, " +
                        "source, target) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                JSON.toJSONString(config.getFilterCondition()),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * The dataSet column holds the dataset id; export collects it to pull the dataset definition
     * into the package.
     */
    private void saveSourceDataSet(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, dataSet, " +
                        "source, target) values (?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getDataSet(),
                JSON.toJSONString(config.getSource()), JSON.toJSONString(config.getTarget()));
    }

    /**
     * Connection nodes store data source, table and field mapping. The dataSource value is what
     * export gathers as pointid values for datasourcesetting.
     */
    private void saveSourceConnect(DataLoaderConfig config) {
        DBUtil.update(" insert into edc_reportDLNode(uuid, id, dataLoaderId, type, dataSource, " +
                        "dataTable, source, target, targetFieldMapping)  " +
                        "values (?,?,?,?,?,?,?,?,?)",
                config.getUuid(), config.getId(), config.getDataLoaderId(), config.getType().toString(),
                config.getDataSource(),
                config.getDataTable(), JSON.toJSONString(config.getSource()),
                JSON.toJSONString(config.getTarget()), JSON.toJSONString(config.getTargetFieldMapping()));
    }

    /**
     * 根据数据加载器ID获取配置
     * @param uuid
     * @return
     */
    public List<DataLoaderConfig> getConfigs(String uuid) {
        // JSON columns are aliased to *Str names (type to typeStr) so DataLoaderConfig receives
        // the raw stored text. No ORDER BY is applied, and the loader's isDelete flag is not
        // checked.
        List<DataLoaderConfig> list = DBUtil.queryForList("select uuid, id, dataLoaderId, type typeStr, " +
                "dataSource, dataTable, dataSet, filterCondition filterConditionStr, transField, " +
                "transDataMap transDataMapStr, countGroupField countGroupFieldStr, countField countFieldStr," +
                "seqName, splitField, splitFlag, splitCustomFlag, mergeField mergeFieldStr, " +
                "mergeFlag, mergeCustomFlag, modeId, " +
                "source sourceStr, target targetStr, targetFieldMapping  targetFieldMappingStr, dmlType, dmlSql," +
                " params from edc_reportDLNode where dataLoaderId = ? ", DataLoaderConfig.class, uuid);
        return list;
    }

    /**
     * 删除
     * @param uuids
     */
    public void del(List<String> uuids) {
        // Soft delete with one placeholder per id: ["a","b"] gives "in (?,?)".
        DBUtil.update("update edc_reportDataLoader set isDelete = 1 where uuid in (" +
                uuids.stream().map(d->"?").collect(Collectors.joining(",")) + ")", uuids.toArray());
    }

    /**
     * 获取数据加载器
     * @param uuid
     * @return
     */
    public ReportDataLoaderWithGroupList get(String uuid) {
        // Only uuid, name and groupId are read, and isDelete is not checked.
        return DBUtil.queryForObject(" select uuid, name, groupId from edc_reportDataLoader where uuid = ?",
                ReportDataLoaderWithGroupList.class, uuid);
    }

    /**
     * 重置运行状态: drops the loader's status row and its live progress, so a run that never
     * finished no longer shows as running.
     * @param uuid
     */
    public void resetStatus(String uuid) {
        DBUtil.update("delete from edc_reportDLStatus where uuid = ? ", uuid);
        ProgressStatus.finish(uuid, "dataLoader");
    }

    /**
     * params carries "uuid" as a comma-separated list of loader ids and "url" as the zip path to
     * write.
     */
    public String exportLoader(Map<String, Object> params, User user) {
        String dataLoaderIds = Util.null2String(params.get("uuid"));
        String zipUrl = Util.null2String(params.get("url"));
        // The user passed in replaces the instance user for the rest of this object's life.
        this.user = user;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipUrl));
            ZipOutputStream finalOut = out;
            // Each loader gets a fresh map holding its row, its group, its nodes, and the datasets
            // and data sources they use, tagged with operateType "uploadLoader", and is written as
            // its own "<id>.json" entry.
            Util.splitString2List(dataLoaderIds, ",").forEach(id->{
                Map<String, Object> dataMap = new HashMap<>();
                exportEdc_reportDataLoader(dataMap, id);
                exportEdc_reportDLNode(dataMap, id);
                dataMap.put("operateType", "uploadLoader");
                compressZip(id, dataMap, finalOut);
            });
            out.flush();
            out.close();
        } catch (Exception e){
            // Any failure aborts the whole export and is rethrown as ECException.
            e.printStackTrace();
            throw new ECException(e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Exports the loader's nodes, then collects the dataset and data source ids they reference
     * into quoted, comma-terminated lists. For example, datasets d1 and d2 give "'d1','d2',".
     */
    private void exportEdc_reportDLNode(Map<String, Object> dataMap, String dataLoaderId) {
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("dataLoaderId", dataLoaderId);
        List<Map> list = exportData(dataMap, "edc_reportDLNode", paraMap);
        String ids = "";
        String pointids = "";
        for(Map<String, String> map : list){
            String dataSetId = map.get("dataset");
            if(Util.isNotEmpty(dataSetId)){
                // Single quotes inside an id are doubled so the quoted list stays well formed.
                ids += "'" + dataSetId.replace("'", "''") + "',";
            }
            String pointid = map.get("datasource");
            if(Util.isNotEmpty(pointid)){
                pointids += "'" + pointid.replace("'", "''") + "',";
            }
        }


        // Datasets are exported by ReportSheetImpExpBiz into the same map, so they travel in the
        // same JSON entry as the loader.
        new ReportSheetImpExpBiz().exportDateSet(ids, dataMap);
        exportDateSource(pointids, dataMap, true);

    }

    private void exportDateSource(String pointids, Map<String, Object> dataMap, boolean isMuti) {
        if(Util.isNotEmpty(pointids)){
            pointids = "(" + pointids.substring(0, pointids.length()-1) + ")";
            Map<String, String> paraMap = new HashMap<>();
            String key = "pointid";
            if(isMuti){
                key += "@in";
            }
            paraMap.put(key, pointids);
            exportData(dataMap, "datasourcesetting", paraMap);
        }
    }

    /**
     * 导出 数据加载器
     * @param dataLoaderId
     */
    private void exportEdc_reportDataLoader(Map<String, Object> dataMap, String dataLoaderId){
        // Adds the loader row and, unless the group is empty or "default", its group row to the
        // map.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("uuid", dataLoaderId);
        List<Map> dataLoaderList = exportData(dataMap, "edc_reportDataLoader", paraMap);
        for (Map<String, String> map : dataLoaderList) {
            String groupid = map.get("groupid");
            exportIds.add(map.get("uuid"));
            // 导出分组
            if (Util.isNotEmpty(groupid) && !"default".equals(groupid)) {
                exportEdc_reportdsgroup(dataMap, groupid, false);
            }
        }

    }


    /**
     * 导出  分组
     * @param groupid
     */
    private void exportEdc_reportdsgroup(Map<String, Object> dataMap, String groupid, boolean isMuti){
        // Matches one group uuid, or an IN list when isMuti is set.
        Map<String, String> paraMap = new HashMap<>();
        String key = "uuid";
        if(isMuti){
            key += "@in";
        }
        paraMap.put(key, groupid);
        exportData(dataMap, "edc_reportdsgroup", paraMap);
    }



    /**
     * Builds "select * from <table> where", with each paraMap entry followed by "and" and a
     * closing "1=1" that absorbs the last "and"; an empty map selects every row. A "col@op" key
     * becomes "col op (?,...)" with one placeholder per value returned by
     * ReportSheetImpExpBiz.splitInValues. For example, "pointid@in" with two values gives "pointid
     * in (?,?)".
     */
    private List<Map> exportData(Map<String, Object> dataMap, String tablename, Map<String, String> paraMap){
        List<String> paraList = new ArrayList<>();
        StringBuilder sqlSb = new StringBuilder("select * from ");
        sqlSb.append(tablename);
        sqlSb.append(" where ");
        for(String key : paraMap.keySet()){
            if(!key.contains("@")){
                sqlSb.append( " " + key + " = ? ");
                sqlSb.append(" and ");
                paraList.add(paraMap.get(key));
            } else {
                String[] keys = key.split("@");
                List<String> inValues = ReportSheetImpExpBiz.splitInValues(Util.null2String(paraMap.get(key)));
                sqlSb.append( " " + keys[0] + " " + keys[1]);
                sqlSb.append( " (" + String.join(",", Collections.nCopies(inValues.size(), "?")) + ")");
                paraList.addAll(inValues);
                sqlSb.append(" and ");
            }
        }
        sqlSb.append( " 1=1 ");
        List<Map> resMap = DBUtil.queryForList(sqlSb.toString(), Map.class, paraList);

        // Group rows accumulate: rows already stored under this key are appended, so repeated
        // group exports into one map keep all of them.
        if("edc_reportdsgroup".equalsIgnoreCase(tablename)){
            if(dataMap.containsKey(tablename)){
                resMap.addAll((List<Map<String, String>>)dataMap.get(tablename));
            }
        } else if("edc_reportdataset".equalsIgnoreCase(tablename)){
            for (Map<String, String> stringStringMap : resMap) {
                if ("CubeMode".equalsIgnoreCase(stringStringMap.get("template"))) {
                    stringStringMap.put("realteduuid", DBUtil.queryForObject(" select modecode  from modeinfo where id = ?",
                            String.class, stringStringMap.get("templateid")));
                }
                else if("CubeForm".equalsIgnoreCase(stringStringMap.get("template"))) {
                    stringStringMap.put("realteduuid", DBUtil.queryForObject(" select uuid  from workflow_bill where id = ?",
                            String.class, stringStringMap.get("templateid")));
                }
            }
        }


        // Rows are stored under the lower-cased table name; for tables other than groups, a later
        // call replaces the earlier list.
        dataMap.put(tablename.toLowerCase(), resMap);
        return resMap;
    }





    /**
     * 压缩文件
     */

    private void compressZip(String loaderId, Map<String, Object> dataMap, ZipOutputStream out){
        // Serializes the map to JSON and writes it as UTF-8 into the entry "<loaderId>.json"; a
        // failure is rethrown and stops the export loop.
        try{
            String jsonStr = new JSONObject(dataMap).toJSONString();
            InputStream is = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));

            ZipUtils.doZip(is,loaderId + ".json", out, "");
        } catch (Exception e){
            e.printStackTrace();
            throw new ECException(e.getMessage(), e);
        }

    }


    /**
     * Runs the whole import in one transaction. Group resolution comes first, then loaders
     * (dataLoaderIdMap) and datasets (datasetidMap, templateIdMap). Temp tables must precede
     * tables, because tables rewrite temptableid from tableMap. Filters need templateIdMap,
     * interface tables must precede their fields and params, and nodes come last because they need
     * both loader and dataset maps. isUpdate = true turns off the loader, dataset, data source and
     * node steps, while the child-table steps always receive false.
     */
    public void uploadLoader(JSONObject repertJo, String groupId, boolean isUpdate) {
        DBUtil.beginTransaction();
        try {
            // groupId becomes a resolved uuid, "default", or null; null tells the later steps to
            // map each row's own group through groupMap.
            groupId = handleGroup(repertJo, groupId);
            edc_reportDataLoaderData(repertJo, isUpdate, groupId);
            edc_reportdatasetData(repertJo, isUpdate, groupId);
            edc_reportdstemptableData(repertJo, false);
            edc_reportdstableData(repertJo, false);
            edc_reportdsfilterData(repertJo, false);
            edc_reportdsinftableData(repertJo, false);
            edc_reportdsinffieldData(repertJo, false);
            edc_reportdsinfparamsData(repertJo, false);
            edc_reportdsorderbyData(repertJo,false);
            edc_reportdsshowfieldData(repertJo,false);
            edc_reportdsfieldData(repertJo,false);
            datasourcesettingData(repertJo, isUpdate, groupId);
            edc_reportDLNodeData(repertJo, isUpdate, groupId);
            DBUtil.commitTransaction();
        } catch (Exception e){
            DBUtil.rollbackTransaction();
            e.printStackTrace();
            throw new ECException(e.getMessage(), e);
        }
    }

    /**
     * A data source is inserted only when no row with the same pointid exists; its keys are not
     * remapped, so an existing row is used as is.
     */
    private void datasourcesettingData(JSONObject repertJo, boolean isUpdate, String groupId) {
        JSONArray ja = repertJo.getJSONArray("datasourcesetting");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String pointid = DBUtil.queryForObject("SELECT pointid FROM datasourcesetting where POINTID  = ?", String.class, jo.getString("pointid"));
                if(!Util.isNotEmpty(pointid)){
                    insertData(jo, "datasourcesetting", "pointid", "", false);
                }
            }
        }
    }

    /**
     * Each node keeps its uuid unless that uuid is taken. dataloaderid and dataset are rewritten
     * through the import maps, so a node whose dataset was not imported gets null there.
     */
    private void edc_reportDLNodeData(JSONObject repertJo, boolean isUpdate, String groupId){
        JSONArray ja = repertJo.getJSONArray("edc_reportdlnode");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportDLNode", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                jo.put("dataloaderid", dataLoaderIdMap.get(jo.getString("dataloaderid")));
                jo.put("dataset", datasetidMap.get(jo.getString("dataset")));
                insertData(jo, "edc_reportDLNode", "uuid", "",false);
            }
        }
    }

    /**
     * With "default", returns it unchanged. With any other non-empty value, finds a group by name
     * or uuid, or creates one named after the value with showorder 0 and returns its uuid;
     * "Finance" not found yields a new group "Finance". With an empty value, each group in the
     * file is matched by uuid or name, or created, recorded in groupMap, and null is returned.
     */
    private String handleGroup(JSONObject jsonObject, String groupId){
        if("default".equalsIgnoreCase(groupId)){
            return "default";
        }
        if(Util.isNotEmpty(groupId)){
            String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where name = ? or uuid = ?", String.class, groupId, groupId);
            if(Util.isEmpty(uuid)){
                uuid = Util.getUUID();
                DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", uuid, groupId, 0);
            }
            return uuid;
        } else {
            JSONArray ja = jsonObject.getJSONArray("edc_reportdsgroup");
            if(ja != null){
                for (int i = 0; i < ja.size(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where uuid = ? or name = ?", String.class, jo.getString("uuid"), jo.getString("name"));
                    if(Util.isEmpty(uuid)){
                        uuid = Util.getUUID();
                        DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", uuid, jo.getString("name"), 0);
                    }
                    groupMap.put(jo.getString("uuid"), uuid);
                }
            }
            return null;
        }

    }

    /**
     * Each loader row gets a free uuid, a timestamp suffix on its name ("Daily" becomes
     * "Daily_<timestamp>"), current times, and the importing user as creator and updater. An
     * explicit group wins. Otherwise a non-default group is mapped through groupMap, and an
     * unmapped one becomes null.
     */
    private void edc_reportDataLoaderData(JSONObject jsonObject, boolean isUpdate, String groupId){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdataloader");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportdataloader", jo.getString("uuid"), "uuid");
                dataLoaderIdMap.put(jo.getString("uuid"), newuuid);
                jo.put("uuid", newuuid);
                jo.put("name", jo.getString("name") + "_" + DateUtil.getNowDateTimeStr());
                jo.put("createdatetime", DateUtil.getCurDateTime());
                jo.put("updatedatetime", DateUtil.getCurDateTime());
                jo.put("creator", Long.valueOf(user.getUID()));
                jo.put("updater", Long.valueOf(user.getUID()));
                if (Util.isNotEmpty(groupId)) {
                    jo.put("groupid", groupId);
                } else {
                    String oldGroupId = jo.getString("groupid");
                    if (!"default".equalsIgnoreCase(oldGroupId)) {
                        jo.put("groupid", groupMap.get(oldGroupId));
                    }
                }
                insertData(jo, "edc_reportdataloader", "uuid","", false);
            }
        }
    }

    /**

     * 向目标表中插入一条只含主键等基础字段的记录，再查询该记录，并用 JSONObject(jo) 中与表字段同名的键值更新该记录。

     * @param jo JSONObject对象，包含要插入的数据
     * @param tablename 目标表名
     * @param idname 表中用作主键的字段名
     * @param datasetidname 数据集ID字段名，其值按新的数据集ID映射后写入
     * @param needNewuuid 是否需要新生成UUID
     */
    private void insertData(JSONObject jo, String tablename, String idname, String datasetidname, boolean needNewuuid){
        // 从JSONObject中获取主键值
        String uuid = jo.getString(idname);
        // 如果需要新生成UUID，则重新生成
        if(needNewuuid){
            uuid = Util.getUUID();
        }
        // 判断表名，执行相应的插入语句
        if("edc_reportsheet".equalsIgnoreCase(tablename) || "edc_reportdataset".equalsIgnoreCase(tablename)){
            // The seed insert differs by table. Sheets and datasets start with name, creator and
            // createtime, and tables with their join and naming columns. Tables with a dataset
            // column start with just the key. Loaders also get their name, and nodes their id,
            // loader and type.
            DBUtil.update("insert into "+ tablename + " (" + idname + ", name, creator, createtime) values (?,?,?,?)", uuid,  jo.getString("name"), user.getUID(), jo.getString("createtime"));
        } else if("edc_reportdstable".equalsIgnoreCase(tablename)){
            DBUtil.update("insert into "+ tablename + " (" + idname + ", tablename, jointype,name, nameindex,shortindex, datasetid) values (?,?,?,?,?,?,?)",
                    uuid,  jo.getString("tablename"), jo.getString("jointype"), jo.getString("name"), jo.getString("nameindex"), jo.getString("shortindex"), jo.getString("datasetid"));
        } else if(Util.isNotEmpty(datasetidname)){
            // datasetid is seeded with -1; the update below overwrites it with the mapped id when
            // jo carries a datasetid key.
            DBUtil.update("insert into "+ tablename + " (" + idname + " ," + datasetidname + ") values (?,?)", uuid, -1);
        } else if("edc_reportdataloader".equalsIgnoreCase(tablename)){
            DBUtil.update("insert into "+ tablename + " (" + idname + ", name) values (?,?)", uuid, jo.getString("name"));
        } else if("edc_reportdlnode".equalsIgnoreCase(tablename)){
            DBUtil.update("insert into "+ tablename + " (" + idname + ", id, dataLoaderId, type) values (?,?,?,?)", uuid, jo.getString("id"), jo.getString("dataloaderid"), jo.get("type"));
        } else {
            DBUtil.update("insert into "+ tablename + " (" + idname + ") values (?)", uuid);
        }

        // 查询已插入的数据
        Map map = DBUtil.queryForObject("select * from " + tablename + " where " + idname + " = ?", Map.class, uuid);
        if(map == null){
            Log.warn("EDC提示：架构部缓存问题，需要等待0.2s再次获取试下");
            try {
                Thread.sleep(200);
                map = DBUtil.queryForObject("select * from " + tablename + " where " + idname + " = ?", Map.class, uuid);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(map == null){
            Log.warn("*****EDC提示：因为缓存问题，依然没有获取到！！！!");
            return ;
        }
        // 构造更新语句
        StringBuilder updateStr = new StringBuilder();
        List<Object> params = new ArrayList<>();
        // Every key of jo that is also a column of the row, other than the key column, is written.
        // datasetid goes through datasetidMap, so "old1" mapped to "new9" stores "new9", and an
        // unmapped id stores null.
        for(Object key : jo.keySet()){
            String keyStr = key.toString();
            Log.warn("MAPMAPMAP:" + (map == null));
            // 如果表中包含该字段，并且该字段是datasetid，则更新为新的datasetidMap中的值
            if(map.containsKey(datasetidname) && keyStr.equalsIgnoreCase(datasetidname)){
                updateStr.append(keyStr).append("=?,");
                params.add(emptyToNull(datasetidMap.get(jo.get(keyStr))));
            }else if(map.containsKey(keyStr) && !keyStr.equals(idname)){
                updateStr.append(keyStr).append("=?,");
                params.add(emptyToNull(jo.get(keyStr)));
            }
        }
        // 删除末尾的逗号
        updateStr.deleteCharAt(updateStr.length() - 1);
        // 添加主键值
        params.add(uuid);
        // 执行更新语句
        DBUtil.update("update "+ tablename + " set " + updateStr.toString() + " where " + idname + " = ?", params.toArray());
    }

    /**
     * 空字符串转 null
     * @param value
     * @return
     */
    private Object emptyToNull(Object value){
        // A value Util.isEmpty reports as empty is bound as SQL NULL.
        if(Util.isEmpty(value)){
            return null;
        }
        return value;
    }

    private String generateUuid(String tablename, String uuid, String colunmname){
        // Keeps the exported key when no row uses it, so importing into a fresh database preserves
        // ids. If the key is taken, for example when re-importing into the source system, a new
        // random key is used.
        Map map = DBUtil.queryForObject("select 1 from " + tablename + " where " + colunmname + " = ?", Map.class, uuid);
        if(map == null){
            return uuid;
        }
        return Util.getUUID();
    }

    /**
     * Temp tables of skipped datasets are added to skiptableids. Every other temp table is mapped
     * in tableMap and inserted with its datasetid remapped.
     */
    private void edc_reportdstemptableData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdstemptable");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }
                String uuid = generateUuid("edc_reportdstemptable", jo.getString("uuid"), "uuid");
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdstemptable", "uuid", "datasetid",false);
            }
        }
    }

    private void edc_reportdstableData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdstable");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }
                // temptableid is remapped through tableMap, which the temp-table step filled; an
                // id not found there becomes null.
                String tempTableid = jo.getString("temptableid");
                if (Util.isNotEmpty(tempTableid)) {
                    jo.put("temptableid", tableMap.get(tempTableid));
                }
                String uuid = generateUuid("edc_reportdstable", jo.getString("uuid"), "uuid");
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdstable", "uuid", "datasetid",false);
            }
        }
    }



    private void edc_reportdsfilterData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsfilter");
        if(!isUpdate && ja != null){
            // The first pass assigns every new filter uuid before any insert, so the second pass
            // can rewrite parentid even when a child appears before its parent in the array.
            Map<String, String> filterMap = new HashMap<>();
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String uuid = generateUuid("edc_reportdsfilter", jo.getString("uuid"), "uuid");
                filterMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                // Filters on t1.formmodeid carry a template id as their value, which is swapped
                // for the local id resolved during dataset import, if one was found.
                if ("t1.formmodeid".equalsIgnoreCase(jo.getString("fieldname"))) {
                    String value = templateIdMap.get(jo.getString("value"));
                    if (Util.isNotEmpty(value)) {
                        jo.put("value", value);
                    }
                }
            }
            for (int i = 0; i < ja.size(); i++) {

                JSONObject jo = ja.getJSONObject(i);
                if(Util.isNotEmpty(jo.getString("parentid"))){
                    jo.put("parentid", filterMap.get(jo.getString("parentid")));
                }
                insertData(jo, "edc_reportdsfilter", "uuid", "datasetid", false);
            }
        }
    }

    /**
     * Interface tables are treated like temp tables: skipped ones are recorded in skiptableids,
     * and the rest are mapped in tableMap.
     */
    private void edc_reportdsinftableData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinftable");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }
                String uuid = generateUuid("edc_reportdsinftable", jo.getString("uuid"), "uuid");
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdsinftable", "uuid", "datasetid", false);
            }
        }
    }

    /**
     * Interface fields of skipped tables are dropped; the others point at their table's new uuid.
     */
    private void edc_reportdsinffieldData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinffield");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skiptableids.contains(jo.getString("tableid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsinffield", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                jo.put("tableid", tableMap.get(jo.getString("tableid")));
                insertData(jo, "edc_reportdsinffield", "uuid", "datasetid", false);
            }
        }
    }

    /**
     * The key column here is id, not uuid; tableid is used only to decide skipping and is copied
     * unchanged.
     */
    private void edc_reportdsinfparamsData(JSONObject jsonObject, boolean isUpdate){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinfparams");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skiptableids.contains(jo.getString("tableid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsinfparams", jo.getString("id"), "id");
                jo.put("id", newuuid);
                insertData(jo, "edc_reportdsinfparams", "id", "datasetid", false);
            }
        }
    }

    /**
     * 处理 排序
     * @param jsonObject
     * @param isUpdate
     */
    private void edc_reportdsorderbyData(JSONObject jsonObject, boolean isUpdate) {
        // Only the uuid is regenerated; datasetid is remapped inside insertData.
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsorderby");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsorderby", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);

                insertData(jo, "edc_reportdsorderby", "uuid", "datasetid", false);
            }

        }
    }

    /**
     * 处理显示字段
     * @param jsonObject
     * @param isUpdate
     */
    private void edc_reportdsshowfieldData(JSONObject jsonObject, boolean isUpdate) {
        // Only the uuid is regenerated; datasetid is remapped inside insertData.
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsshowfield");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsshowfield", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);

                insertData(jo, "edc_reportdsshowfield", "uuid", "datasetid", false);
            }

        }
    }

    /**
     * 处理 字段
     * @param jsonObject
     * @param isUpdate
     */
    private void edc_reportdsfieldData(JSONObject jsonObject, boolean isUpdate) {
        // Inserted directly, with no key column and no read-back; only tableid is remapped through
        // tableMap.
        JSONArray ja = jsonObject.getJSONArray("edc_reportdsfield");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skiptableids.contains(jo.getString("tableid"))){
                    continue;
                }
                DBUtil.update("insert into edc_reportdsfield (field1, field2, tableid) values (?,?,?)", jo.getString("field1"), jo.getString("field2"),  tableMap.get(jo.getString("tableid")));

            }
        }
    }


    /**
     * A dataset uuid seen earlier in the array is not inserted again. Each new dataset gets a free
     * uuid, a timestamp-suffixed name, the current createtime, and a group chosen as for loaders.
     */
    private void edc_reportdatasetData(JSONObject jsonObject, boolean isUpdate, String groupId){
        JSONArray ja = jsonObject.getJSONArray("edc_reportdataset");
        if(!isUpdate && ja != null){
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (datasetids.contains(jo.getString("uuid"))) {
                    skipdatasetids.add("uuid");
                    continue;
                }
                datasetids.add(jo.getString("uuid"));
                String newuuid = generateUuid("edc_reportdataset", jo.getString("uuid"), "uuid");
                datasetidMap.put(jo.getString("uuid"), newuuid);
                jo.put("uuid", newuuid);
                jo.put("name", jo.getString("name") + "_" + DateUtil.getNowDateTimeStr());
                jo.put("createtime", DateUtil.getCurDateTime());
                if(Util.isNotEmpty(groupId)){
                    jo.put("groupid", groupId);
                } else {
                    String oldGroupId = jo.getString("groupid");
                    if(!"default".equalsIgnoreCase(oldGroupId)){
                        jo.put("groupid", groupMap.get(oldGroupId));
                    }
                }
                String template = jo.getString("template");
                String realteduuid = jo.getString("realteduuid");
                // CubeMode looks up modeinfo by modecode and CubeForm looks up workflow_bill by
                // uuid. A found id replaces templateid and is recorded in templateIdMap; if none
                // is found, the exported templateid is kept.
                if("CubeMode".equalsIgnoreCase(template)){
                    if(Util.isNotEmpty(realteduuid)){
                        String id = DBUtil.queryForObject("select id from modeinfo where modecode = ?", String.class, realteduuid);
                        if(Util.isNotEmpty(id)){
                            templateIdMap.put(jo.getString("templateid"), id);
                            jo.put("templateid", id);
                        }
                    }
                } else if("CubeForm".equalsIgnoreCase(template)){
                    if(Util.isNotEmpty(realteduuid)){
                        String id = DBUtil.queryForObject(" select id from workflow_bill where uuid = ? ", String.class, realteduuid);
                        if(Util.isNotEmpty(id)){
                            templateIdMap.put(jo.getString("templateid"), id);
                            jo.put("templateid", id);
                        }
                    }
                }
                insertData(jo, "edc_reportdataset", "uuid", "", false);
            }
        }
    }


}
