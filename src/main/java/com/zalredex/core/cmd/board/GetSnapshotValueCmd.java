/*
 * Prepares the search conditions used to take a snapshot. The sheet's query fields are loaded, and
 * any field with a stored snapshot value uses it as its default. The adjusted fields are then
 * turned into one condition group by SheetViewAdvancedCmd. The result also carries the sheet's
 * snapshotName.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.SearchConditionGroup;
import com.zalredex.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 获取快照默认值
 **/
public class GetSnapshotValueCmd extends Params<Map<String, Object>> {
    public GetSnapshotValueCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<QueryField> queryFields = new ReportSheetBiz().getQueryFields(getString("sheetId"));
        Map<String, Object> result=new HashMap<>();
        // Defaults must be replaced before the group is built, because the group is derived from
        // these same field objects. Fields without a snapshot value keep their normal default.
        queryFields.forEach((queryField -> {
            if (Util.isNotEmpty(queryField.getSnapshotValue())) {
                queryField.setDefaultValue(queryField.getSnapshotValue());
            }
        }));
        // A fresh SheetViewAdvancedCmd is built from this command's params and user only to reuse
        // its group-building logic. The single group is wrapped in a one-element list under
        // topSearch.
        SearchConditionGroup topSearch = new SheetViewAdvancedCmd(params,user).getSearchConditionGroup(queryFields);
        result.put("topSearch", Arrays.asList(topSearch));
        String snapshotName = DBUtil.queryForObject("select snapshotName from edc_reportSheet where uuid = ? ", String.class, getString("sheetId"));
        result.put("snapshotName", snapshotName);
        return result;
    }
}
