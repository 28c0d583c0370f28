/*
 * Runs a configured DML statement, stored Base64-encoded in the config. dmlType "1" runs it once;
 * dmlType "2" runs it once per row after DynamicParamsBuilder fills in that row's values; any
 * other type runs nothing. Rows pass through unchanged, failures are logged rather than thrown,
 * and progress ends at process plus size.
 */
package com.zalredex.core.biz.loader.worker;

import com.alibaba.fastjson.JSON;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;


/**
 * dml语句
 */
public class SqlActionWorker extends DataLoaderWorker {

    @Override
    public List<Map> get(List<Map> dataList) {
        DataLoaderConfig config = getConfig();
        String sql = config.getDmlSql();
        String type = config.getDmlType();

        try{
            //base64 解码
            Base64.Decoder base64Decoder = Base64.getMimeDecoder();
            sql = new String(base64Decoder.decode(sql), "UTF-8");
        }catch (IOException e){
            sql = "";
        }

        // An empty statement returns the input without reporting progress.
        if(Util.isEmpty(sql)){
            log("dml语句为空");
            return dataList;
        }

        if("1".equals(type)){
            runSql(sql);
        }else if("2".equals(type)){
            runSqlForEach(sql, dataList);
        }

        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",getProcess() + getSize());

        return dataList;
    }

    private void runSqlForEach(String sql, List<Map> dataList) {
        int[] progress = {getProcess()};
        dataList.stream().forEach(data -> {
            // A new builder per row, so the placeholders are filled only from that row's values.
            String realSql = new DynamicParamsBuilder().build(sql, data).get();
            try {
                DBUtil.update(realSql);
                log("逐条执行dml语句：" + realSql);
            } catch(Exception e) {
                log("逐条执行dml语句：" + realSql);
                log(JSON.toJSONString(data));
                log(e.getMessage());
            }

            // Per-row progress stops once it exceeds process plus size.
            if(progress[0] <= getProcess() + getSize()){
                ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",progress[0]++);
            }
        });
    }

    private void runSql(String sql) {
        try {
            DBUtil.update(sql);
            log("一次性执行dml语句：" + sql);
        }catch (Exception e) {
            log("一次性执行dml语句异常：" + sql);
            log(e.getMessage());
        }
    }
}
