/*
 * Stores remote "right table" definitions (name, HTTP method, server path, parameter list and
 * field list) in edc_reportDsRightTable and turns them into a SQL fragment when a report runs.
 * save inserts a new record when no uuid is given and updates otherwise, then reads the record
 * back. Both getters attach a table name of the form edc_rightsql_<uuid>. getRealTable recognises
 * that prefix and reloads the record. It then calls the stored path on the server that received
 * the current request, passing along the caller's cookies and a session key, and returns rightSql
 * from the JSON reply.
 */
package com.zalredex.core.biz.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDsRightTable;
import com.zalredex.core.util.HttpClientUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class DataSetRightTableBiz {

    /**
     * An empty uuid, as judged by Util.isEmpty, creates a record with a generated uuid. dataSetId
     * is written only on insert, so an update never moves a record to another data set.
     */
    public ReportDataTable save(String dataSetId, String uuid, String name, String rightTableType, String methodType, String serverPath, String paramDatas, String rightTableFields) {

            if (Util.isEmpty(uuid)) {
                uuid = ReportUtil.UUID();
                DBUtil.update(" insert into edc_reportDsRightTable (uuid, dataSetId, name, rightTableType, methodType, serverPath, paramDatas, rightTableFields) values (?,?,?,?,?,?,?,?)", uuid, dataSetId, name, rightTableType, methodType, serverPath, paramDatas, rightTableFields);
            } else {
                DBUtil.update(" update edc_reportDsRightTable set name = ?, rightTableType = ?, methodType = ?, serverPath = ?, paramDatas = ?, rightTableFields = ? where uuid = ?", name, rightTableType, methodType, serverPath, paramDatas, rightTableFields, uuid);
            }

        // Reads the stored row back so the caller gets the saved name, the uuid and the derived
        // table name.
        return getRightTable(uuid);
    }

    public ReportDataTable getRightTable(String uuid) {
        ReportDataTable reportDataTable = DBUtil.queryForObject("select name, uuid from edc_reportDsRightTable where uuid = ?", ReportDataTable.class, uuid);
        // The name is not a column of the query; getRealTable later splits it to recover the uuid.
        reportDataTable.setTableName("edc_rightsql_" + uuid);
        return reportDataTable;
    }


    public ReportDsRightTable getRightTableInfo(String uuid) {
        ReportDsRightTable reportDsRightTable = DBUtil.queryForObject("select * from edc_reportDsRightTable where uuid = ?", ReportDsRightTable.class, uuid);
        reportDsRightTable.setTableName("edc_rightsql_" + uuid);
        return reportDsRightTable;
    }

    /**
     * Returns an empty string when tableName lacks the edc_rightsql_ prefix.
     */
    public String getRealTable(String tableName, Params params) {
        String rightSql = "";
        if (tableName.indexOf("edc_rightsql_") > -1) {
            // For example, "edc_rightsql_ab12" splits into ["", "ab12"], which gives uuid "ab12".
            String uuid = tableName.split("edc_rightsql_")[1];
            ReportDsRightTable reportDsRightTable = getRightTableInfo(uuid);
            String uri = reportDsRightTable.getServerPath();
            String methodType = reportDsRightTable.getMethodType();
            JSONArray paramDatasAr = reportDsRightTable.getParamDatasArr();

            try {
                HttpClientUtil httpClientUtil = new HttpClientUtil();
                HttpServletRequest request = params.getRequest();
                Map<String, Object> parameter = new HashMap<>();
                User user = UserUtil.getUser(request);
                Map result =  UserUtil.authServiceLogin(String.valueOf(user.getUID()), user.getLastname(), Util.getIpAddr(params.getRequest()));
                System.out.println("userinfo,  "+String.valueOf(user.getUID())+", "+user.getLastname()+", "+Util.getIpAddr(params.getRequest()));
                // The session key is taken from the map returned by authServiceLogin and is sent
                // as the first request parameter.
                String sessionkey = (String) result.get("sessionkey");
                parameter.put("sessionkey", sessionkey);
                System.out.println("sessionkey,  "+(sessionkey != null ? "***" : null));
                // The stored parameters are put after sessionkey, so a stored parameter with that
                // name replaces it.
                paramDatasAr.forEach(param -> {
                    JSONObject paramObject = (JSONObject)param;
                    parameter.put(paramObject.getString("paramName"), paramObject.getString("paramValue"));
                    System.out.println("parameter,  "+paramObject.getString("paramName")+","+paramObject.getString("paramValue"));
                });
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                Cookie[] cookies = request.getCookies();
                URI uriObj = URI.create(request.getRequestURL().toString());
                // keep the scheme and user info of the current request, addressed to the local interface and port that received it
                try {
                    uriObj = new URI(uriObj.getScheme(), uriObj.getUserInfo(), request.getLocalAddr(),  request.getLocalPort(),null, null, null);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                String addr = uriObj.toString();

                StringBuffer sb = new StringBuffer();

                if (cookies != null) {
                    // Forwards the caller's cookies as one header value, for example
                    // "JSESSIONID=x;lang=en;". This lets the local endpoint see the same session.
                    Arrays.asList(cookies).forEach(cookie -> {
                        sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
                    });
                }

                header.put("Cookie", sb.toString());

                String jsonText ;
                // Any method other than "post" (in any letter case), including a null method, is
                // sent as GET.
                if ("post".equalsIgnoreCase(methodType)) {
                    jsonText = httpClientUtil.doPost(addr+uri, parameter, header);
                } else  {
                    jsonText = httpClientUtil.doGet(addr+uri, parameter, header);
                }
                System.out.println("jsontext, "+jsonText);

                // Only a reply that is a JSON object can supply rightSql, read from its "data"
                // object. An array reply leaves the result as an empty string.
                if (jsonText.trim().startsWith("{")) {
                    JSONObject obj = JSONObject.parseObject(jsonText);
                    System.out.println("jsontext, "+jsonText);

                    if (Util.isNotEmpty(obj)) {
                        JSONObject data= obj.getJSONObject("data");
                        if (Util.isNotEmpty(data)) {
                            // This is null when data has no rightSql key.
                            rightSql = data.getString("rightSql");
                        }
                    }
                } else if (jsonText.trim().startsWith("[")) {
                    JSONArray array = JSONObject.parseArray(jsonText);
                    JSONObject obj =  new JSONObject();
                    obj.put("jsonArray", array);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in login, the HTTP call or parsing is rethrown unchecked, so the
                // caller never receives a partial result.
                throw new RuntimeException(e);
            }
        }
        return rightSql;
    }
}
