/*
 * Runs every loader tree built from one uuid's configs, writing a run status before and a finish
 * status after. getTargetNodes turns the flat config list into trees linked by source and target
 * ids. run then starts a root DataLoaderRunner for each root in list order and merges each
 * runner's messages into one map.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.consts.DataLoaderRunStatusType;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.DateUtil;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理数据抽取
 *
 */
public class DataLoaderRunnerThread {

    private Map<String,String> message;

    public void run(String uuid, User user) {
        ProgressStatus.create(uuid, "dataLoader", 1, 0);
        ProgressStatus.put(uuid, "dataLoader", "type", "init");

        // Deleting before inserting keeps one status row per uuid; the message is the current
        // time, a label and the uuid.
        DBUtil.update("delete from edc_reportDLStatus where uuid = ? ",uuid);
        DBUtil.update(" insert into edc_reportDLStatus(uuid, statusType, statusMessage) values (?,?,?)"
                ,uuid
                , DataLoaderRunStatusType.run.toString()
                ,DateUtil.getCurDateTime()+"--"+ CommonUtil.getHtmlLabelName(10004973, Util.getIntValue(CommonUtil.getLanguage()))+"--"
                        +uuid);

        // Errors are printed and not rethrown, and the finally block writes the finish status
        // whether the trees ran or failed.
        try {
            List<DataLoaderConfig> configs=new DataLoaderBiz(null).getConfigs(uuid);
            List<OrderedDataLoaderConfig> orderedConfigs = getOrderedConfigs(configs);
            message=new HashMap<String, String>();
            orderedConfigs.forEach(node -> {
                runNode(node, user);
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.update("delete from edc_reportDLStatus where uuid = ? ",uuid);
            DBUtil.update(" insert into edc_reportDLStatus(uuid, statusType, statusMessage) values (?,?,?)"
                    ,uuid
                    , DataLoaderRunStatusType.finish.toString()
                    ,DateUtil.getCurDateTime()+"--"+ CommonUtil.getHtmlLabelName(10004974, Util.getIntValue(CommonUtil.getLanguage()))+"--"
                            +uuid);
        }
    }


    private void runNode(OrderedDataLoaderConfig node, User user) {
        // A null parent makes the runner act as root, so it is the one that sets the progress
        // totals.
        DataLoaderRunner runner = new DataLoaderRunner(node, null, user);
        runner.run();
        message.putAll(runner.getMessage());
    }


    private List<OrderedDataLoaderConfig> getOrderedConfigs(List<DataLoaderConfig> configs) {
        return getTargetNodes(configs, null);
    }

    /**
     * Without a source node, the roots are configs with no source ids; otherwise the children are
     * configs whose id is in the source's target list, kept in config-list order rather than
     * target order. A config targeted by two nodes appears under each as a separate wrapper.
     * Leaves get an empty list, not null.
     */
    private List<OrderedDataLoaderConfig> getTargetNodes(List<DataLoaderConfig> configs, OrderedDataLoaderConfig sourceNodes) {
        List<OrderedDataLoaderConfig> orderedConfigs = new ArrayList<>();
        if (sourceNodes == null) {
            configs.forEach(node -> {
                if (node.getSource() == null|| node.getSource().size()==0) {
                    orderedConfigs.add(new OrderedDataLoaderConfig(node));
                }
            });
        }else{
            List<String> targetIds=sourceNodes.getNode().getTarget();
            if (targetIds == null||targetIds.size()==0) {
                return orderedConfigs;
            }
            configs.forEach(node -> {
                if (targetIds.indexOf(node.getId())>-1) {
                    orderedConfigs.add(new OrderedDataLoaderConfig(node));
                }
            });
        }
        orderedConfigs.forEach(orderedDataLoaderConfig -> {
            orderedDataLoaderConfig.setTargetNode(getTargetNodes(configs,orderedDataLoaderConfig));
        });

        return orderedConfigs;
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }
}
