/*
 * Runs the mode save step on the loaded rows after a target-connect node. It uses that parent
 * node's key field mapping to link the rows to table records. The rows are returned unchanged.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.biz.loader.action.ModeSaveAction;
import com.zalredex.core.consts.DataLoaderNodeType;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.core.entity.DataLoaderTargetFieldMapping;

import java.util.List;
import java.util.Map;

public class AfterModeSaveWorker extends DataLoaderWorker{
    private DataLoaderConfig parentConfig;

    public AfterModeSaveWorker(DataLoaderConfig parentConfig){
        this.parentConfig=parentConfig;
    }
    @Override
    public List<Map> get(List<Map> dataList) {
            modeSaveAction(dataList,getConfig());
         return dataList;
    }

    private void modeSaveAction(List<Map> dataList, DataLoaderConfig config){
        String modeId=config.getModeId();
        if(parentConfig!=null&&parentConfig.getType()== DataLoaderNodeType.targetconnect&&parentConfig.getTargetFieldMapping()!=null){
            DataLoaderTargetFieldMapping keyMap=null;
            try{
                // findFirst().get() throws when no mapping has isKey "1"; the empty catch then
                // leaves keyMap null and the save is skipped.
                keyMap=parentConfig.getTargetFieldMapping().stream().filter(d-> "1".equals(d.getIsKey())).findFirst().get();
            }catch (Exception e){}
            if(keyMap!=null){
                // The mapping's source field names the value read from each row, and its key names
                // the table column matched against that value.
                ModeSaveAction action=new ModeSaveAction(modeId,keyMap.getSourceField(),keyMap.getKey(),getConfig().getUser());
                action.setDataList(dataList);
                // Progress start, size and uuid are copied so the action reports within this
                // worker's progress range.
                action.setProgress(getProcess());
                action.setSize(getSize());
                action.setUuid(getConfig().getUuid());
                action.run();
            }
        }
    }
}
