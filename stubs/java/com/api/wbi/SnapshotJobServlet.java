// Stands in for the host platform (not part of the product): its scheduler, which starts the timed
// snapshot of a sheet (SnapshotBiz.createSnapshot with only a sheetId).
package com.api.wbi;

import com.zalredex.core.biz.connect.analysis.SnapshotBiz;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** /host/snapshotJob?sheetId=&lt;sheet uuid&gt; runs the job with the request's parameters, each one's first value. */
public class SnapshotJobServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> params = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        new SnapshotBiz().createSnapshot(params);
    }
}
