/*
 * Rebuilds the interface table and field rows stored for one data set from the response parameters
 * of an event template. init loads the parameter rows and moves each key under a synthetic root
 * named main. getParamsNew nests the keys into a tree by matching each key's parent path, adding
 * tempUuid and parentUuid placeholder fields as it goes. getTopArrayParams flattens out every node
 * flagged as an array. save then replaces the data set's stored rows with one table row per such
 * node and one field row per direct child.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.EsbResultParam;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DataSetEsbTableBiz {
    private int index;
    /**
     * Every delete and insert in save is scoped by this id, so rows belonging to other data sets
     * are not touched.
     */
    private final String dataSetId;

    public DataSetEsbTableBiz(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public void save(List<EsbResultParam> params) {
        // Field rows are cleared before table rows and both are then rebuilt, so save replaces the
        // data set's structure rather than merging into it.
        DBUtil.update(" delete from edc_reportDsInfField where dataSetId = ? ", dataSetId);

        DBUtil.update(" delete from edc_reportDsInfTable where dataSetId = ? ", dataSetId);

        params.forEach(param -> {
            // The table uuid is generated up front so each child's field row can reference it as
            // tableId.
            String uuid = ReportUtil.UUID();
            DBUtil.update(" insert into edc_reportDsInfTable (uuid, name, remark, dataSetId) values (?,?,?,?)",
                    uuid, param.getParamkey(), param.getDescription(), dataSetId);

            // Only direct children become fields, including the generated tempUuid and parentUuid
            // entries; deeper levels are written only through their own entry in params.
            param.getChildren().forEach(ch -> {
                DBUtil.update(" insert into edc_reportDsInfField (uuid, name, remark, tableId, dataSetId ) values (?,?,?,?, ?)",
                        ReportUtil.UUID(), ch.getParamkey(), ch.getDescription(), uuid, dataSetId);

            });
        });
    }


    public void init(String templateid) {
        index = 0;
        // Only response-side parameters of the event are read; the arrs column is what
        // getTopArrayParams later tests for "1".
        List<EsbResultParam> params = DBUtil.queryForList(" select paramkey, description, arrs from esb_event_params where eventid = ? and transmittype = 'response'  order by levels asc ", EsbResultParam.class, templateid);
        params.forEach(p -> {
            // Every key is moved under the root, e.g. items.name becomes main.items.name, and the
            // queried description is replaced by the last segment, name.
            p.setParamkey("main." + p.getParamkey());
            String paramKey = p.getParamkey();
            p.setDescription(paramKey.substring(paramKey.lastIndexOf('.') + 1));
        });
        // The synthetic root is flagged arrs "1", so it is itself saved as a table whose fields
        // are the response's top-level keys; its empty nameArrays is replaced by the split below,
        // giving [main].
        EsbResultParam esbResultParam = new EsbResultParam();
        esbResultParam.setArrs("1");
        esbResultParam.setParamkey("main");
        esbResultParam.setNameArrays(new ArrayList<>(0));
        esbResultParam.setDescription("main");
        params.add(0, esbResultParam);

        // The split segments are what getParamsNew matches on, e.g. main.items.name becomes [main,
        // items, name].
        params.forEach(p -> p.setNameArrays(Util.splitString2List(p. getParamkey(), ".")));
        // At one segment only the root matches, since every other key carries the main. prefix.
        List<EsbResultParam> rootParams = getParamsNew(params, 1,  "main");
        // Arrays at every depth are collected, not only top-level ones, and the root is among
        // them.
        List<EsbResultParam> topArrays = getTopArrayParams(rootParams);
        topArrays.forEach(en -> {
            // Fallback so a table is not saved with an empty remark; the full key is used instead.
            if (Util.isEmpty(en.getDescription())) {
                en.setDescription(en.getParamkey());
            }
        });
        save(topArrays);
    }


    /**
     * Pre-order walk: a node flagged arrs "1" is added before any arrays below it, and the walk
     * continues into its children whether or not it matched, so nested arrays are listed too.
     */
    private List<EsbResultParam> getTopArrayParams(List<EsbResultParam> rootParams) {
        List<EsbResultParam> array = new ArrayList<>();
        rootParams.forEach(p -> {
            if ("1".equals(p.getArrs())) {
                array.add(p);
            }
            array.addAll(getTopArrayParams(p.getChildren()));

        });
        return array;
    }

    private List<EsbResultParam> getParams(List<EsbResultParam> params, int level, int size) {
        if (index < size) {
            List<EsbResultParam> rootParams = new ArrayList<>();
            params.forEach(p -> {
                if (p.getNameArrays().size() == level) {
                    rootParams.add(p);
                    index++;
                    p.setChildren(getParams(params, level + 1, size));
                }
            });
            return rootParams;
        }
        return new ArrayList<>();
    }

    /**
     * Collects the params whose key has nameArraySize segments and whose parent path equals
     * name, then recurses into each one. The full parent path is compared, not only the last
     * segment.
     */
    private List<EsbResultParam> getParamsNew(List<EsbResultParam> params, int nameArraySize, String name) {
        List<EsbResultParam> rootParams = new ArrayList<>();


        for (int i =0; i < params.size(); i++) {
            EsbResultParam param = params.get(i);
            List<String> list = param.getNameArrays();
            // Below the root level, a param belongs to the parent when its segments minus the last
            // rejoin to name; with name main.items, main.items.id matches but main.other.id does
            // not.
            if (list.size() == nameArraySize && (1 == nameArraySize || name.equals(String.join(".", list.subList(0, list.size() - 1))))) {
                rootParams.add(param);
                // Recursing with the param's own full path builds its whole subtree before the
                // loop moves on to the next sibling.
                param.setChildren(getParamsNew(params, list.size() + 1, String.join(".", list)));

                // Leaves and the root get no parentUuid placeholder.
                if (param.getChildren().isEmpty()) {
                    continue;
                }
                if ("main".equals(param.getParamkey()))  {
                    continue;
                }
                // The first child's key minus its last segment is this param's own key, e.g.
                // main.items.id gives main.items.
                String paramKey = param.getChildren().get(0).getParamkey();

                String tableName = paramKey.substring(0, paramKey.lastIndexOf('.'));
                // 生成虚拟字段 父表记录uuid
                EsbResultParam esbResultParam = new EsbResultParam();

                esbResultParam.setArrs("0");
                esbResultParam.setParamkey(tableName + ".parentUuid");
                esbResultParam.setNameArrays(new ArrayList<>(0));
                esbResultParam.setDescription("parentUuid");
                // Appended after the recursive call, so it follows the real children and their
                // tempUuid: main.items ends up with [main.items.id, main.items.tempUuid,
                // main.items.parentUuid].
                param.getChildren().add(esbResultParam);
                esbResultParam.setChildren(new ArrayList<>(0));
            }

        }

        // Each non-root level that matched anything gets one tempUuid at its end, named after the
        // shared parent path taken from the first entry.
        if (!rootParams.isEmpty()) {
            String paramKey = rootParams.get(0).getParamkey();
            if (!"main".equals(paramKey)) {
                String tableName = paramKey.substring(0, paramKey.lastIndexOf('.'));
                // 生成虚拟字段 临时uuid
                EsbResultParam esbResultParam = new EsbResultParam();

                esbResultParam.setArrs("0");
                esbResultParam.setParamkey(tableName + ".tempUuid");
                esbResultParam.setNameArrays(new ArrayList<>(0));
                esbResultParam.setDescription("tempUuid");
                esbResultParam.setChildren(new ArrayList<>(0));

                rootParams.add(esbResultParam);

            }
        }

        return rootParams;
    }
}
