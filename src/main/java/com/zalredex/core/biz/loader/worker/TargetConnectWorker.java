/*
 * Writes rows into a configured target table, using mappings from each target column to a source
 * key. If one mapping is flagged as key, the write becomes an upsert: a count query on the key
 * picks UPDATE by key or INSERT for each row. Statements go to the local pool when the data source
 * equals GCONST.SYS_LOCAL_POOLNAME, otherwise to the named data source. Empty values are first set
 * to null in the caller's rows, per-row errors are logged and skipped, and the input list is
 * returned.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.core.entity.DataLoaderTargetFieldMapping;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结束连接
 */
public class TargetConnectWorker extends DataLoaderWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetConnectWorker.class);

    @Override
    public List<Map> get(List<Map> dataList) {
        // 数据落库指定表
        writerDataListToTargetConnect(dataList, getConfig());
        return dataList;
    }

    private void writerDataListToTargetConnect(List<Map> dataList, DataLoaderConfig config) {
        // Without a data source and table nothing is written and no progress is reported.
        if(Util.isNotEmpty(config.getDataSource()) && Util.isNotEmpty(config.getDataTable())){
            //目标字段-源字段 映射
            Map<String, String> mapping = new HashMap<>();
            List<String> fields = new ArrayList<>();
            List<String> insertFields = new ArrayList<>();
            DataLoaderTargetFieldMapping keyField = new DataLoaderTargetFieldMapping();
            // Mappings lacking a target or source field are dropped. keyField is a mutable holder
            // because the lambda cannot reassign a local; if several mappings are flagged as key,
            // the last one wins.
            config.getTargetFieldMapping().forEach(m ->{
                if(Util.isNotEmpty(m.getKey()) && Util.isNotEmpty(m.getSourceField())){
                    if("1".equals(m.getIsKey())){
                        keyField.setKey(m.getKey());
                        keyField.setSourceField(m.getSourceField());
                    }else{
                        fields.add(m.getKey());
                    }
                    mapping.put(m.getKey(), m.getSourceField());
                }
            });

            boolean hasKeyField = Util.isNotEmpty(keyField.getKey());
            // The key column goes last, so one params list (non-key values, then the key value)
            // serves both the insert and the update, whose WHERE parameter also comes last.
            insertFields.addAll(fields);
            if (hasKeyField){
                insertFields.add(keyField.getKey());
            }
            String insertSql = "insert into " + config.getDataTable() +
                    " ("+ insertFields.stream().collect(Collectors.joining(",")) +") values ("+
                    insertFields.stream().map(d -> "?").collect(Collectors.joining(",")) + ")";
            String updateSql = null;
            String checkSql = null;
            List<String> oldKeys = null;
            if(hasKeyField){
                //存在主键字段时，查询已有主键并构造更新及检查语句
                if(GCONST.SYS_LOCAL_POOLNAME.equals(config.getDataSource())) {
                    // Collects the key values already in the table; keys matched during the load
                    // are removed from this list below.
                    oldKeys = DBUtil.queryForList("select " + keyField.getKey() + " from " + config.getDataTable(), String.class);
                } else {
                    oldKeys = DBUtil.queryForList(config.getDataSource(), "select " + keyField.getKey() + " from " + config.getDataTable(), String.class);
                }
                StringBuffer updateSql2 = new StringBuffer().append("update ").append(config.getDataTable()).append(" set ");
                fields.stream().forEach(d -> updateSql2.append(d).append("=?,"));
                // Replaces the trailing comma with a space. With no non-key fields this overwrites
                // the space after "set" instead, which is why updates are skipped below when
                // fieldSize is 0.
                updateSql2.setCharAt(updateSql2.length()-1, ' ');
                updateSql2.append(" where ").append(keyField.getKey()).append("=?");
                updateSql = updateSql2.toString();
                checkSql = new StringBuffer().append("select count(1) from ").append(config.getDataTable()).append(" where ").append(keyField.getKey()).append(" = ? ").toString();

            }
            int fieldSize = fields.size();
            int progress = getProcess();
            // Changes the caller's rows: empty values become null, so both insert and update store
            // null for them.
            handleEmpty2Null(dataList);
            for(Map data : dataList){

                List<Object> params = new ArrayList<>();
                for(int i=0; i<fieldSize; i++){
                    params.add(data.get(mapping.get(fields.get(i))));
                }

                boolean isUpdate = false;
                if(hasKeyField){
                    // The key is bound as its string form (empty for null) and removed from
                    // oldKeys in that form, while the existence check uses the raw value.
                    String keyValue = Util.null2String(data.get(keyField.getSourceField()));
                    if(this.isUpdate(checkSql, data.get(keyField.getSourceField()), config)){
                        isUpdate = true;
                        if(oldKeys != null){
                            oldKeys.remove(keyValue);
                        }
                    }
                    params.add(keyValue);
                }

                try {
                    // When only the key is mapped and the row already exists, there is nothing to
                    // set, so nothing runs.
                    if(isUpdate && fieldSize == 0) {
                        //仅映射主键字段时，已有记录无需更新
                    } else if(GCONST.SYS_LOCAL_POOLNAME.equals(config.getDataSource())) {
                        DBUtil.executeUpdate(isUpdate ? updateSql : insertSql, params.toArray());
                    } else {
                        DBUtil.executeUpdateWithDatasource(isUpdate ? updateSql : insertSql, config.getDataSource(), params.toArray());
                    }
                } catch (Exception e){
                    log(e.getMessage());
                }

                // Reported progress advances once per row until it reaches process plus size.
                if(progress < getProcess() + getSize()){
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",progress++);
                }

            }

            ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",getProcess() + getSize());
        }
    }

    private boolean isUpdate(String checkSql, Object o, DataLoaderConfig config) {
        int result;
        // A count above zero for the key means the row exists and is updated instead of inserted.
        if(GCONST.SYS_LOCAL_POOLNAME.equals(config.getDataSource())) {
            result = DBUtil.queryForObject(checkSql, Integer.class, o);
        } else {
            result = DBUtil.queryForObject(config.getDataSource(), checkSql, Integer.class, o);
        }
        return result > 0;
    }

    private void handleEmpty2Null(List<Map> dataList) {
        // Empty rows are skipped; in the others, each empty value is replaced by null under the
        // same key.
        dataList.forEach(data ->{
            if(Util.isNotEmpty(data)){
                data.forEach((key,value) ->{
                    if(Util.isEmpty(value)){
                        data.put(key, null);
                    }
                });
            }
        });
    }

}
