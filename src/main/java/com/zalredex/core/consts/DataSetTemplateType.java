package com.zalredex.core.consts;

/**
 * The source a data set is built from. The name is stored in edc_reportDataSet.template.
 */
public enum DataSetTemplateType {
    // 建模表单
    CubeForm,
    // 建模模块
    CubeMode,
    // 应用
    EdcApps,
    // 任务
    EdcTask,
    // 外部数据源
    DataBase,
    // 接口
    Interfaces
}
