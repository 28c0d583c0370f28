// Stands in for the host platform (not part of the product): its paged list, which reads a page of
// rows for a list that the product keeps under a session key (SplitTableUtil.makeListDataResult).
package com.api.wbi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /host/table/datas?dataKey=&lt;session key&gt;&amp;current=1&amp;pageSize=10 answers
 * {"datas": [rows], "count": n}: the list's select, from, where and order by, one page of it, and
 * each column's transmethod ("class.method" of the product, called with the value and its
 * otherpara, "column:x" standing for the row's x) applied to the value.
 */
public class TableDataServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String text = CommonUtil.getValueFormUtilTableMap(request.getParameter("dataKey"));
        if (Util.isEmpty(text)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        SplitTableBean bean = JSON.parseObject(text, SplitTableBean.class);
        int pageSize = Util.getIntValue(request.getParameter("pageSize"), Util.getIntValue(bean.getPagesize(), 10));
        int current = Math.max(1, Util.getIntValue(request.getParameter("current"), 1));
        String from = bean.getSqlform().trim();
        String sql = "select " + ("true".equals(bean.getSqlisdistinct()) ? "distinct " : "") + bean.getBackfields()
                + (from.toLowerCase().startsWith("from") ? " " : " from ") + from
                + (Util.isEmpty(bean.getSqlwhere()) ? "" : " where " + bean.getSqlwhere());
        String orderBy = Util.null2String(bean.getSqlorderby()).trim();
        // The sort way goes only after an order by that does not name its own direction.
        String order = orderBy.isEmpty() ? "" : " order by " + orderBy
                + (orderBy.toLowerCase().matches(".*\\s(asc|desc)") ? "" : " " + Util.null2String(bean.getSqlsortway()));
        List<Map> rows = DBUtil.queryForList(bean.getPoolname(), sql + order + " limit ?,?", Map.class, (current - 1) * pageSize, pageSize);
        Integer count = DBUtil.queryForObject(bean.getPoolname(), "select count(1) from (" + sql + ") t", Integer.class);
        if (bean.getCols() != null) {
            for (Map row : rows) {
                // Each transmethod reads the row as the query gave it.
                Map<Object, Object> done = new HashMap<>();
                for (SplitTableColBean col : bean.getCols()) {
                    if (Util.isNotEmpty(col.getTransmethod())) {
                        done.put(col.getColumn(), trans(col, row));
                    }
                }
                row.putAll(done);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("datas", rows);
        answer.put("count", count);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(answer.toJSONString());
    }

    private static Object trans(SplitTableColBean col, Map row) {
        Object value = row.get(col.getColumn());
        // "column:x" stands for the row's x, e.g. "column:tableName+7" gives "uf_a+7".
        Matcher column = Pattern.compile("column:(\\w+)").matcher(Util.null2String(col.getOtherpara()));
        StringBuffer other = new StringBuffer();
        while (column.find()) {
            column.appendReplacement(other, Matcher.quoteReplacement(Util.null2String(row.get(column.group(1)))));
        }
        column.appendTail(other);
        String path = col.getTransmethod();
        int dot = path.lastIndexOf('.');
        try {
            Class<?> type = Class.forName(path.substring(0, dot));
            Object target = type.newInstance();
            for (Method method : type.getMethods()) {
                if (method.getName().equals(path.substring(dot + 1))) {
                    return method.getParameterCount() == 1
                            ? method.invoke(target, Util.null2String(value))
                            : method.invoke(target, Util.null2String(value), other.toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return value;
    }
}
