/*
 * Carries a data loader's flow graph as an XML string together with the list of node
 * configurations, as a plain bean read and filled through getters and setters.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 数据加载器的流程图及其全部节点配置
 */
public class DataLoaderConfigs {
    private String graphXml;
    private List<DataLoaderConfig> configs;

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public List<DataLoaderConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<DataLoaderConfig> configs) {
        this.configs = configs;
    }
}
