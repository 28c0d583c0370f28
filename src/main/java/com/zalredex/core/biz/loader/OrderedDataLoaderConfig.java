/*
 * Wraps one loader config together with the ordered child nodes that getTargetNodes builds from
 * its target ids, forming the tree a DataLoaderRunner walks.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.core.entity.DataLoaderConfig;

import java.util.List;

public class OrderedDataLoaderConfig {
    private DataLoaderConfig node;

    public OrderedDataLoaderConfig(DataLoaderConfig node) {
        this.node = node;
    }

    public List<OrderedDataLoaderConfig> getTargetNode() {
        return targetNode;
    }

    public void setTargetNode(List<OrderedDataLoaderConfig> targetNode) {
        this.targetNode = targetNode;
    }

    private List<OrderedDataLoaderConfig> targetNode;

    public DataLoaderConfig getNode() {
        return node;
    }

    public void setNode(DataLoaderConfig node) {
        this.node = node;
    }
}
