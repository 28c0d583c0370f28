/*
 * Returns the select options of a workflow form field as a list of name/value maps, given a table
 * name and a field name. The table is looked up first as a main form table and then as a detail
 * table, and which one matched decides how the field row is found. Options come from
 * workflow_selectitem. A non-local database, an empty input or any failed lookup leaves the list
 * empty.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  选择框 -> 同步流程节点选项
 *
 */
public class SynchFromWorkflowFieldCmd extends Params<List<Map<String, Object>>> {
    public SynchFromWorkflowFieldCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<Map<String, Object>> execute(CommandContext commandContext) {
        // Both names are lowercased and compared against lower(...) columns, so matching ignores
        // case.
        String tableName =  getString("tableName").toLowerCase();
        String name = getString("name").toLowerCase();
        DataSetBiz dataSetBiz = new DataSetBiz(this);
        List<Map<String, Object>> rt = new ArrayList<>();
        if( dataSetBiz.isLocalDataBase() && Util.isNotEmpty(tableName) && Util.isNotEmpty(name) ){
            String billId = DBUtil.queryForObject(" select id from workflow_bill where lower(tablename) = ? " ,  String.class  , tableName );
            int viewtype = 0 ; //主视图
            // If no main table has this name, the table is treated as a detail table and viewtype
            // becomes 1.
            if(Util.isEmpty(billId)){
                viewtype = 1 ;
                billId = DBUtil.queryForObject("select billid from workflow_billdetailTable where lower(tablename) = ? " ,  String.class  , tableName );
            }
            if(Util.isNotEmpty(billId)){
                String fieldid = null;
                if(viewtype==0){
                    fieldid = DBUtil.queryForObject(" select id from workflow_billfield where lower(fieldname) = ? and viewtype = 0 and billid = ? " , String.class , name, billId  );
                }else{
                    // A detail field is matched by its detail table name instead of the bill id.
                    fieldid = DBUtil.queryForObject(" select id from workflow_billfield where lower(fieldname) = ? and viewtype = 1 and lower(detailTable) = ? " , String.class , name, tableName  );
                }

                if(Util.isNotEmpty(fieldid)){
                    List<Map> list = DBUtil.queryForList(" select  selectValue, selectName from workflow_selectitem where fieldid = ? order by selectValue asc" , Map.class , fieldid );
                    // Each option row becomes a map with selectName under "name" and selectValue
                    // under "value", in selectValue order.
                    list.forEach(map -> {
                        String value = Util.null2String(map.get("selectValue"));
                        String selectName = Util.null2String(map.get("selectName"));
                        Map<String, Object> m = new HashMap<>();
                        m.put("name",selectName);
                        m.put("value",value);
                        rt.add(m);
                    });
                }
            }

        }

        return rt;
    }

}
