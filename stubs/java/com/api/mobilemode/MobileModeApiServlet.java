// Stands in for the host platform (not part of the product): its mobile-mode API, served at /mobilemode/api/*.
package com.api.mobilemode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.api.wbi.bus.impl.DBUtilService;
import com.zalredex.bus.util.DBUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An API is the mobilemode_api row whose front_path is the path after /mobilemode/api. Its sqltext
 * runs on the local database with the request parameters bound by name (:name), and the rows go
 * back as a JSON array, or at its result_path: "data.orders" answers {"data":{"orders":[rows]}}.
 */
public class MobileModeApiServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        answer(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        answer(request, response);
    }

    private void answer(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        response.setContentType("application/json;charset=UTF-8");
        String path = request.getPathInfo();
        Object result;
        try {
            String sql = path == null ? null : DBUtil.queryForObject("select sqltext from mobilemode_api where front_path = ?", String.class, path);
            if (sql == null || sql.trim().isEmpty()) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                result = Collections.singletonMap("error", "no api at " + path);
            } else {
                Map<String, Object> params = new HashMap<>();
                request.getParameterMap().forEach((key, values) -> params.put(key, values.length > 0 ? values[0] : null));
                List<Map<String, Object>> rows = DBUtilService.queryByName(sql, params);
                result = rows;
                String at = DBUtil.queryForObject("select result_path from mobilemode_api where front_path = ?", String.class, path);
                String[] keys = at == null || at.trim().isEmpty() ? new String[0] : at.trim().split("\\.");
                for (int i = keys.length - 1; i >= 0; i--) {
                    result = Collections.singletonMap(keys[i], result);
                }
            }
        } catch (RuntimeException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            result = Collections.singletonMap("error", String.valueOf(e.getMessage()));
        }
        response.getWriter().write(JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
    }
}
