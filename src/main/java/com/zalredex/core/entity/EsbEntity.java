package com.zalredex.core.entity;

import com.zalredex.bus.util.DBUtil;

import java.util.List;

/**
 * ESB数据集的调用配置: 事件id(数据集的 templateid)及数据集保存的请求参数值
 */
public class EsbEntity {
    private String eventid;
    private List<EsbParam> params;

    /**
     * Reads the parameter values saved for the data set (SaveEsbParamsCmd writes them to
     * edc_reportDsInfParams with the event id as tableid).
     */
    public static EsbEntity getInstance(ReportDataSet dataSet) {
        EsbEntity entity = new EsbEntity();
        entity.setEventid(dataSet.getConnectTemplateId());
        entity.setParams(DBUtil.queryForList(" select tableid eventid, paramName paramname, paramValue from edc_reportDsInfParams where dataSetId = ? and tableid = ? ",
                EsbParam.class, dataSet.getUuid(), dataSet.getConnectTemplateId()));
        return entity;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public List<EsbParam> getParams() {
        return params;
    }

    public void setParams(List<EsbParam> params) {
        this.params = params;
    }
}
