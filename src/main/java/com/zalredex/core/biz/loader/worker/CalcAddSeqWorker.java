/*
 * Numbers rows with a sequence that continues across runs. The current value is stored per config
 * uuid in edc_reportDLSeq, and each number is written into its row under the configured seqName
 * field.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalcAddSeqWorker extends DataLoaderWorker{
    private final static String insertSeqSql=" insert into edc_reportDLSeq(currentSeq, uuid) values (?,?)";
    private final static String updateSeqSql=" update edc_reportDLSeq set currentSeq = ? where uuid =  ?";
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromCalcAddSeq(dataList,getConfig());
    }

    private List<Map> getDataListFromCalcAddSeq(List<Map> dataList, DataLoaderConfig config){
        if(dataList==null){
            return new ArrayList<>();
        }

        // An empty list skips the database but still reports progress, while null returns before
        // any report.
        if(dataList.size()>0){
            Integer currentSeq = DBUtil.queryForObject("select currentSeq from edc_reportDLSeq where uuid = ? ", Integer.class,config.getUuid());
            // With no stored value the count starts at 0, so the first row gets 1; a stored 10 and
            // three rows give 11, 12 and 13, and 13 is stored.
            int currentIntSeq=currentSeq==null?0:currentSeq;
            int progress = getProcess();
            for (Map map : dataList) {
                // At most getSize() progress steps are reported, however many rows there are.
                if (progress < getSize() + getProcess()) {
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", progress++);
                }
                String seqName=config.getSeqName();
                currentIntSeq++;
                map.put(seqName,currentIntSeq);
            }
            // Both statements take the new value, then the uuid; the insert is used only when no
            // stored value was found.
            DBUtil.update(currentSeq==null?insertSeqSql:updateSeqSql,currentIntSeq,config.getUuid());
        }
        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess()+getSize());
        return dataList;
    }
}
