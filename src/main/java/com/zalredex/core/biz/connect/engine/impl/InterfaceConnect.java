/*
 * Runs a report data set against an HTTP interface served by the same application and turns the
 * JSON reply into report rows. query logs in as the current user to get a session key, resolves
 * each configured parameter, forwards the request's cookies, and calls a URL built from the
 * server's local scheme, address and port plus the context path and the entity's path. An object
 * reply is used as is, and an array reply is stored under "jsonArray". The root table's array
 * becomes the rows, which are filtered and sorted with data set settings and then passed to
 * ReportUtil.queryList.
 */
package com.zalredex.core.biz.connect.engine.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.InterfaceEntity;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataSetOrderBy;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.core.util.HttpClientUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class InterfaceConnect implements Connect {

    /**
     * Data set whose uuid keys the table, filter and order-by lookups and from which the interface
     * entity is built.
     */
    private ReportDataSet dataSet;

    public InterfaceConnect(ReportDataSet dataSet) {

        this.dataSet = dataSet;
    }

    @Override
    public String replaceDynamicParams(String sql, Params params) {
        return null;
    }

    @Override
    public List<ReportDataTableField> getFields(String tableName) {
        return null;
    }

    @Override
    public List<ReportDataTableField> getFields(String tableName, String poolname) {
        return null;
    }

    /**
     * Exceptions inside the try, such as a request with no logged-in user or a failed HTTP call,
     * are printed and give an empty list. pageNo and pageSize are not read here. The path is
     * appended to the context path and "/mobilemode/api", so an entity path "/list" ends in
     * "/mobilemode/api/list".
     */
    @Override
    public List<Map> query(String dataSetId, Params params,int pageNo,int pageSize) {
        InterfaceEntity interfaceEntity = InterfaceEntity.getInstance(dataSet);
        String uri = GCONSTUtil.getContextPath() + "/mobilemode/api" + interfaceEntity.getPath();

        JSONObject obj = null;
        try{
            HttpClientUtil httpClientUtil = new HttpClientUtil();
            HttpServletRequest request = params.getRequest();
            Map<String, Object> parameter = new HashMap<>();

            //计算出该接口的sessionkey, 这样请求接口的时候，无需再登录一下
            User user = UserUtil.getUser(request);
            // Logs in with the user's id, last name and client IP address, and takes the
            // "sessionkey" entry of the returned map as the session key.
            Map result = UserUtil.authServiceLogin(String.valueOf(user.getUID()), user.getLastname(), Util.getIpAddr(params.getRequest()));
            String sessionkey = (String) result.get("sessionkey");
            parameter.put("sessionkey", sessionkey);
            //计算出接口的参数
            interfaceEntity.getParams().forEach(param -> {
                //如果参数配置为空，则用默认值，否则用解析后的值
                parameter.put(param.getName(), Util.isEmpty(param.getParamValue()) ?param.getDefaultValue(): new DynamicParamsBuilder().build(param.getParamValue(), params).get());
            });
            Map<String, String> header = new HashMap<>();
            // 表单的本质就是KV的键值对
            header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // 设置cookie
            Cookie[] cookies = request.getCookies();
            String addr = "";
            // 把除了path之外的部分包装成uri
            try {
                URI uriObj = new URI(request.getScheme(), null,
                        request.getLocalAddr(), request.getLocalPort(), null, null, null);
                addr = uriObj.toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Each cookie is written as name=value followed by ";", so two cookies give
            // "a=1;b=2;". With no cookies the Cookie header is an empty string.
            StringBuffer sb = new StringBuffer();
            if (cookies != null) {
                Arrays.asList(cookies).forEach(cookie -> {
                    sb.append(cookie.getName());
                    sb.append("=");
                    sb.append(cookie.getValue());
                    sb.append(";");
                });
            }
            header.put("Cookie", sb.toString());
            String jsonText;
            //非post的都按get请求
            if ("post".equalsIgnoreCase(interfaceEntity.getMethod())) {
                jsonText = httpClientUtil.doPost(addr + uri, parameter, header);
            } else {
                jsonText = httpClientUtil.doGet(addr + uri, parameter, header);
            }
            //如果接口返回的是数组结构，则放到jsonArray键下，比如说
            /* [{"name":"张三","age":20},{"name":"张三","age":20}]*/
            if (jsonText.trim().startsWith("{")) {
                obj = JSONObject.parseObject(jsonText);
            } else if (jsonText.trim().startsWith("[")) {
                JSONArray array = JSONObject.parseArray(jsonText);
                obj = new JSONObject();
                obj.put("jsonArray", array);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if(obj == null){
            return new ArrayList<>();
        }
        List<Map> result = orderList(filterList(getList(obj)));

        return ReportUtil.queryList(result, dataSetId, params);
    }

    /**
     * With no filter, or one that is not valid, the same list is returned; otherwise a new list
     * holds only the rows for which ReportUtil.filterValue is true.
     */
    private List<Map> filterList(final List<Map> list) {
        ReportDataSetFilter filter = new DataSetBiz(null).getFilter(dataSet.getUuid());
        if(filter != null && filter.isValid()){
            return list.stream().filter(d -> {
                return ReportUtil.filterValue(filter, d);
            }).collect(Collectors.toList());
        }
        return list;
    }


    /**
     * The subquery keeps only order-by entries whose nameIndex belongs to one of this data set's
     * tables. The key uses the same "t{nameIndex}_" prefix that getList puts on row keys.
     */
    private List<Map> orderList(final List<Map> list) {
        List<ReportDataSetOrderBy> orderbys = DBUtil.queryForList(" select nameIndex, name, orderType from edc_reportDsOrderBy t1 where dataSetId = ? and nameIndex in (select nameIndex from edc_reportDsTable where dataSetId = ? )", ReportDataSetOrderBy.class, dataSet.getUuid(), dataSet.getUuid());
        // Each order-by entry re-sorts the whole list. List.sort is stable, so the last entry read
        // becomes the primary key and earlier ones only break ties. Entries with no order type or
        // "no" are skipped.
        orderbys.stream().filter((d) ->
                !"no".equals(d.getOrderType()) && Util.isNotEmpty(d.getOrderType())).forEach((d) -> {
            String key = "t" + d.getNameIndex() + "_" + d.getName();
            list.sort(((a, b) -> {
                Object aValue = a.get(key);
                Object bValue = b.get(key);
                // Null values sort after non-null ones whatever the direction, and two nulls
                // compare equal. "asc" in any case sorts ascending, and any other type that passed
                // the filter sorts descending.
                if (aValue == null && bValue != null) {
                    return bValue == null ? -1 : 1;
                }
                if (bValue == null) {
                    return aValue == null ? 0 : -1;
                }
                return "asc".equalsIgnoreCase(d.getOrderType()) ?
                        ReportUtil.compare(aValue, bValue) :
                        ReportUtil.compare(bValue, aValue);
            }));
        });
        return list;
    }

    /**
     * A missing refTable counts as "0". Any refTable that parses to a number below 1 marks the
     * root, and the last such table wins. A refTable that is not a number throws here, and the
     * exception escapes query because getList runs outside its try.
     */
    private List<Map> getList(JSONObject datas) {
        List<ReportDataSetTable> tables = this.getReportSetTables(dataSet.getUuid(), null);
        ReportDataSetTable root = null;
        Map<String, List<ReportDataSetTable>> tableMap = new HashMap<>();
        for (ReportDataSetTable table : tables) {
            long refTable = Long.valueOf(Util.null2String(table.getRefTable(),"0"));
            if (refTable < 1) {
                root = table;
            }
            // Tables are grouped under their raw refTable string so that join can look up children
            // by a table's nameIndex.
            List<ReportDataSetTable> tableList = tableMap.get(table.getRefTable());
            if (tableList == null) {
                tableList = new ArrayList<>();
                tableMap.put(table.getRefTable(), tableList);
            }
            tableList.add(table);
        }
        if (root == null) {
            return new ArrayList<>();
        }
        return getList(datas, root, tableMap);
    }

    private List<Map> getList(JSONObject datas, ReportDataSetTable root, Map<String, List<ReportDataSetTable>> tableMap) {
        // A dotted table name is a path through objects: "data.orders" reads datas.data.orders.
        Object node = datas;
        for (String key : root.getTableName().split("\\.")) {
            node = node instanceof JSONObject ? ((JSONObject) node).get(key) : null;
        }
        // If the path ends on something other than an array, the rows come from "jsonArray", which
        // holds a reply that arrived as a bare array.
        JSONArray array = node instanceof JSONArray ? (JSONArray) node : null;
        /*接口返回数组时存放在jsonArray字段，单独处理一下*/
        if(array == null && datas.getJSONArray("jsonArray") != null) {
            array = datas.getJSONArray("jsonArray");
        }
        if (array != null) {
            // Keys are prefixed with the table, for example nameIndex 2, table "data.orders" and
            // field "id" give "t2_data.orders.id". Unlike EsbConnect, nested list values are kept
            // as they are.
            List<Map> list = array.toJavaList(Map.class);
            list = list.stream().map((d) -> {
                Map map = new HashMap();
                d.forEach((key, value) -> {
                    map.put("t" + root.getNameIndex() + "_" + root.getTableName() + "." + key, value);
                });
                return map;
            }).collect(Collectors.toList());

            return join(datas, list, root, tableMap);
        }
        return new ArrayList<>();
    }

    private List<Map> join(JSONObject datas, List<Map> list, ReportDataSetTable root, Map<String, List<ReportDataSetTable>> tableMap) {
        List<ReportDataSetTable> children = tableMap.get(root.getNameIndex());
        if(children == null || children.size()<=0){
            return list;
        }
        return list;
    }





    @Override
    public String getSql(String dataSetId, Params params) {
        return null;
    }

    @Override
    public String getSql(String dataSetId, String datapool, Params params) {
        return null;
    }

    @Override
    public String getSql(String dataSetId, String datapool, String tab, Params params) {
        return null;
    }

    @Override
    public String getSqlWhere(String dataSetId) {
        return null;
    }

    @Override
    public String getAggSqlWhere(String dataSetId) {
        return null;
    }

    @Override
    public String getSqlWhere(String dataSetId, String tab) {
        return null;
    }


    @Override
    public String getOrderBy(String dataSetId, String tab) {
        return null;
    }

    @Override
    public String getSqlGroupBy() {
        return null;
    }




    @Override
    public List<Map<String, String>> aggColumns() {
        return null;
    }

    @Override
    public String aggSqlField() {
        return null;
    }



    @Override
    public String getQueryFieldParams(JSONObject params, String sheetId, String dataSetId, Map<String, QueryField> fieldMap) {
        return null;
    }




    /**
     * Returns a label looked up by a fixed id in the current user's language. Appending "" turns
     * the result into a String.
     */
    @Override
    public String getDataSourceType() {
        return CommonUtil.getHtmlLabelName(83001,Util.getIntValue(CommonUtil.getLanguage())) +"";
    }
}
