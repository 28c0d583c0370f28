/*
 * Runs one node of the loader tree, then its children depth first. run hands the rows to the
 * node's worker and starts a child runner, with this node as parent, for each target. index is
 * shared down the tree: each child starts at the parent's value plus one and hands its final value
 * back, so every node gets its own progress block starting at index * size. At the root, progress
 * totals are set once from the row count.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 处理数据抽取
 */
public class DataLoaderRunner {
    private DataLoaderConfig parentNode;
    private OrderedDataLoaderConfig currentConfig;
    private DataLoaderConfig currentNode;
    private boolean hasInitProcessCount=false;
    private int index = 0;
    private int size = 0;
    public List<Map> getDataList() {
        return dataList;
    }

    private List<Map> dataList = new ArrayList<>();
    private Map<String,String> message;
    private User user;

    public DataLoaderRunner(OrderedDataLoaderConfig node, DataLoaderConfig parentNode,User user) {
        this.currentNode = node.getNode();
        this.currentConfig = node;
        this.parentNode = parentNode;
        this.user = user;
    }

    public DataLoaderRunner(OrderedDataLoaderConfig node, DataLoaderConfig parentNode) {
        this.currentNode = node.getNode();
        this.currentConfig = node;
        this.parentNode = parentNode;
    }

    /**
     * Entry point for child runners: size is the number of rows per progress block and index picks
     * the block.
     */
    public void run(List<Map> dataList, int size, int index) {
        this.dataList = dataList;
        this.size = size;
        this.index = index;
        run();
    }

    public void run() {
        message = new HashMap<>();
        // Records the input row count, taken before the worker runs, under this node's id.
        message.put(this.currentNode.getId(), "size:" + this.dataList.size() + ";");
        dataList = DataLoaderWorker.getInstance(this.currentNode, this.parentNode, this.index * this.size, this.size).get(dataList);
        currentConfig.getTargetNode().forEach(node -> {
            // Runs only in the root runner, on its first child: the total is rows times nodes in
            // the tree, and block 0 is marked done. A root with no targets never sets it.
            if (!hasInitProcessCount && parentNode == null) {
                size=dataList.size();
                ProgressStatus.put(this.currentNode.getDataLoaderId(), "dataLoader", "count", size * getNodeSize(currentConfig));
                ProgressStatus.progress(this.currentNode.getDataLoaderId(), "dataLoader", dataList.size());
                hasInitProcessCount = true;
            }
            node.getNode().setUser(this.user);
            DataLoaderRunner nextRun = new DataLoaderRunner(node, this.currentNode,this.user);
            // index is advanced for each child, so sibling branches take consecutive progress
            // blocks. With more than one child, each gets its own copy of the rows, as workers
            // change rows in place; each row map is cloned, so it keeps its class and key rules.
            nextRun.run(currentConfig.getTargetNode().size() > 1 ? dataList.stream().map(ObjectUtils::cloneIfPossible).collect(Collectors.toList()) : dataList, this.size, ++index);
            // Takes the child's final index so the next sibling starts after that child's whole
            // subtree.
            index = nextRun.index;
            message.putAll(nextRun.message);
        });
    }

    /**
     * Counts this node plus all its descendants; a root with two children, one of which has a
     * child, gives 1 + 2 + 1 = 4.
     */
    private int getNodeSize(OrderedDataLoaderConfig currentConfig) {
        int size = 1;
        if (currentConfig == null) {
            return 0;
        }
        int[] process = {size};
        getchildNode(currentConfig, process);
        return process[0];
    }

    private void getchildNode(OrderedDataLoaderConfig currentConfig, int[] process) {
        process[0] += currentConfig.getTargetNode().size();
        currentConfig.getTargetNode().forEach(node -> {
            getchildNode(node, process);
        });
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }
}
