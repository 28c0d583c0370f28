/*
 * Builds the paged list of ESB events. execute fills a SplitTableBean with the query parts,
 * display columns and paging keys, then returns the map SplitTableUtil builds from it, copied into
 * a new HashMap.
 */
package com.zalredex.core.cmd.edc;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EsbCmd extends Params<Map<String, Object>> {

    public EsbCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {

        Map<String, Object> result = new HashMap<String, Object>();

        SplitTableBean splitTableBean = new SplitTableBean();

        String searchText = getString("searchText");

        String fromsql = " ESB_EVENT t1";

        // eventid is repeated under the aliases id, uuid, description and imagetype so that every
        // list column has a value. imagetype is later passed through the getESBImage transform.
        String backfields = " t1.eventid id, t1.eventid uuid, t1.eventname name, t1.eventid description, t1.eventid imagetype, t1.eventid, t1.eventname, t1.eventtype, t1.eventstatus, t1.productcode, t1.modulecode";

        // Only enabled events (eventstatus 1) that have at least one response parameter with arrs
        // set to 1 are listed.
        String sqlwhere = " t1.EVENTID in (select eventid from esb_event_params where transmittype = 'response' and arrs = '1') and t1.eventstatus = 1 ";

        String orderby = " createtime desc ";

        if(Util.isNotEmpty(searchText)) {
            // The match is case-insensitive on eventname. Backslashes become the single-character
            // wildcard _ and single quotes are doubled before the text is placed in the like
            // pattern.
            sqlwhere += " and lower(t1.eventname) like '%" + searchText.toLowerCase().replace("\\", "_").replace("'", "''") + "%' ";
        }

        List<SplitTableColBean> cols = new ArrayList<>();

        cols.add(new SplitTableColBean("","","id","",""));
        cols.add(new SplitTableColBean("","","uuid","",""));
        cols.add(new SplitTableColBean("","","name","",""));
        cols.add(new SplitTableColBean("","","description","",""));
        cols.add(new SplitTableColBean("","","imagetype","", "com.zalredex.core.util.CommonTrans.getESBImage"));

        splitTableBean.setSqlform(fromsql);
        splitTableBean.setBackfields(backfields);
        splitTableBean.setSqlwhere(sqlwhere);
        splitTableBean.setCols(cols);
        splitTableBean.setPageID("edcreport-ESB");
        splitTableBean.setPageUID("edcreport-ESB");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("eventid");
        splitTableBean.setSqlsortway("desc");
        splitTableBean.setSqlorderby(orderby);

        result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
        return result;
    }
}
