/*
 * Rebuilds the interface table and field rows for one data set from the result definitions of a
 * mobile API selected by front path. init loads the definitions, and getParams nests them into a
 * tree by dotted name using the shared index counter. getTopArrayParams keeps the outermost ARRAY
 * nodes. save then replaces the data set's stored rows with one table per such node and one field
 * per direct child.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.InterfaceResultParam;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DataSetInterfaceTableBiz {
    /**
     * Counts the params attached by getParams; init resets it to 0 so each build starts fresh.
     */
    private int index;
    private final String dataSetId;

    public DataSetInterfaceTableBiz(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public void save(List<InterfaceResultParam> params) {
        DBUtil.update(" delete from edc_reportDsInfField where dataSetId = ? ", dataSetId);

        DBUtil.update(" delete from edc_reportDsInfTable where dataSetId = ? ", dataSetId);

        params.forEach(param -> {
            String uuid = ReportUtil.UUID();
            DBUtil.update(" insert into edc_reportDsInfTable (uuid, name, remark, dataSetId) values (?,?,?,?)",
                    uuid, param.getName(), param.getRemark(), dataSetId);

            param.getChildren().forEach(ch -> {
                DBUtil.update(" insert into edc_reportDsInfField (uuid, name, remark, tableId, dataSetId ) values (?,?,?,?, ?)",
                        ReportUtil.UUID(), ch.getName(), ch.getRemark(), uuid, dataSetId);

            });
        });
    }


    public void init(String templateid) {
        index = 0;
        List<InterfaceResultParam> params = DBUtil.queryForList("select t1.name, t1.remark, t1.type from Mobilemode_API_Result_Define t1, Mobilemode_API t2 where t1.api_id = t2.id and t2.front_path = ? order by show_order asc ", InterfaceResultParam.class, templateid);
        // The total row count bounds getParams: once index reaches it, every remaining call
        // returns an empty list.
        int size = params.size();
        params.forEach(p -> p.setNameArrays(Util.splitString2List(p.getName(), ".")));
        List<InterfaceResultParam> rootParams = getParams(params, 1, size, "");
        List<InterfaceResultParam> topArrays = getTopArrayParams(rootParams);
        save(topArrays);
    }


    private List<InterfaceResultParam> getTopArrayParams(List<InterfaceResultParam> rootParams) {
        List<InterfaceResultParam> array = new ArrayList<>();
        rootParams.forEach(p -> {
            // An ARRAY node is kept and not descended into, so arrays nested inside it do not
            // become separate tables; if data.list and data.list.items are both ARRAY, only
            // data.list is returned.
            if ("ARRAY".equals(p.getType())) {
                array.add(p);
            } else {
                array.addAll(getTopArrayParams(p.getChildren()));
            }
        });
        return array;
    }

    /**
     * Takes every param under parent whose segment count equals level. Once index has counted size
     * attached params, deeper calls return empty lists.
     */
    private List<InterfaceResultParam> getParams(List<InterfaceResultParam> params, int level, int size, String parent) {
        if (index < size) {
            List<InterfaceResultParam> rootParams = new ArrayList<>();
            params.forEach(p -> {
                // Matching needs the parent's name plus a dot as prefix: with parent data.,
                // data.id matches at level 2 while data2.id does not.
                if (p.getNameArrays().size() == level && p.getName().startsWith(parent)) {
                    rootParams.add(p);
                    index++;
                    p.setChildren(getParams(params, level + 1, size, p.getName() + "."));
                }
            });
            return rootParams;
        }
        return new ArrayList<>();
    }
}
