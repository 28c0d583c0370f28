/*
 * Loads the call settings of an interface data set. The interface path and request method come
 * from Mobilemode_API, and the parameters come with any values the data set saved for them. The
 * static factory runs both queries and returns the filled entity.
 */
package com.zalredex.core.entity;

import com.zalredex.bus.util.DBUtil;

import java.util.List;

/**
 * 接口数据集的调用配置: 移动建模接口路径(数据集的 templateid)、请求方式及参数
 */
public class InterfaceEntity {
    private String path;
    private String method;
    private List<InterfaceParam> params;

    /**
     * Reads the interface row by its front path and every request parameter, each with the value
     * the data set saved for it (null when none), as InterfaceParamsCmd shows them.
     */
    public static InterfaceEntity getInstance(ReportDataSet dataSet) {
        String path = dataSet.getConnectTemplateId();
        InterfaceEntity entity = DBUtil.queryForObject(" select front_path path, front_request_method method from Mobilemode_API where front_path = ? ",
                InterfaceEntity.class, path);
        // When no interface row matches, builds an empty entity that still carries the path, so
        // method stays null while the parameters are still loaded.
        if (entity == null) {
            entity = new InterfaceEntity();
            entity.setPath(path);
        }
        // The left joins keep each parameter even when it has no saved value. The data set filter
        // sits in the join condition rather than in the where clause, so a value saved by another
        // data set cannot drop the row. For example, path p with params a and b, and a saved value
        // only for a, gives a with its value and b with null.
        entity.setParams(DBUtil.queryForList("select t1.id, t1.name, t1.required, t1.default_value defaultValue, t1.remark, t2.front_path, t3.paramValue from Mobilemode_API_Front_Param t1 "
                + " left join Mobilemode_API t2 on t1.api_id = t2.id "
                + " left join edc_reportDsInfParams t3 on t2.front_path = t3.tableid and t1.name = t3.paramName and t3.dataSetId = ? "
                + " where t2.front_path = ? order by t1.show_order asc ", InterfaceParam.class, dataSet.getUuid(), path));
        return entity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<InterfaceParam> getParams() {
        return params;
    }

    public void setParams(List<InterfaceParam> params) {
        this.params = params;
    }
}
