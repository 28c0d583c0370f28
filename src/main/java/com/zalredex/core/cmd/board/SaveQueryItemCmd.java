/*
 * Saves one query (filter) field of a report sheet and returns the sheet's refreshed query field
 * list. The constructor reads sheetId once, and execute uses it for every statement. The field
 * arrives as the curQueryItem object. An empty uuid means a new row, otherwise the row with that
 * uuid is overwritten. After either branch, a second update copies the field's advancedSearchType
 * to all query fields of the same sheet.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

public class SaveQueryItemCmd extends Params<List<QueryField>> {
	
	/**
	 * Captured in the constructor so the insert, the update and the final reload all target the
	 * same sheet.
	 */
	private String sheetId;
	
	public SaveQueryItemCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
		this.sheetId = Util.null2String(request2Map.get("sheetId"));
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<QueryField> execute(CommandContext commandContext) {
		QueryField field = getObject(QueryField.class, "curQueryItem");
		// New rows get the next alias index in the sheet. If the current maximum is 4, the new row
		// gets 5. Zero is the fallback passed to getIntValue, so an empty sheet starts at 1.
		if(Util.isEmpty(field.getUuid())) {
		    // 新增
	        int maxAsNameIndex = Util.getIntValue(DBUtil.queryForObject("select max(asNameIndex) from edc_reportQueryField where sheetId = ?", String.class, sheetId), 0);
		    // The 26 placeholders match the 26 columns in order. browserType, selectOptions,
		    // fieldOptions and sqlOptions are stored through toString(), so these getters must
		    // return non-null values.
		    DBUtil.update(" insert into edc_reportQueryField(uuid, asNameIndex, sheetId, dataSetId,  "
	                + " nameIndex, name, text, displayType, browserType, "
	                + " selectOptions, showWhere, advancedSearchType, defaultValueType, defaultValue, "
	                + " showOrder, filterType, fieldOptions, sqlOptions, selectedKey, "
	                + " selectTableName, selectDataField, selectNameField, selectAboutField, selectParentUuid, "
	                + " selectParentField, selectParentCondition) "
	                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",
	                ReportUtil.UUID(), maxAsNameIndex + 1,  sheetId, field.getDataSetId(),
	                field.getNameIndex(), field.getName(), field.getText(), field.getDisplayType(), field.getBrowserType().toString(),
	                field.getSelectOptions().toString(), field.getShowWhere(), field.getAdvancedSearchType(), field.getDefaultValueType(), field.getDefaultValue(),
	                field.getShowOrder(), field.getFilterType(), field.getFieldOptions().toString(), field.getSqlOptions().toString(), field.getSelectedKey(),
	                field.getSelectTableName(), field.getSelectDataField(), field.getSelectNameField(), field.getSelectAboutField(), field.getSelectParentUuid(),
	                field.getSelectParentField(), field.getSelectParentCondition());
		} else {
		    // 编辑
		    DBUtil.update("update edc_reportQueryField set sheetId=?, dataSetId=?, "
	                + " nameIndex=?, name=?, text=?, displayType=?, browserType=?, selectOptions=?, "
	                + " showWhere=?, advancedSearchType=?, defaultValueType=?, defaultValue=?, showOrder=?, "
	                + " filterType=?, fieldOptions=?, sqlOptions=?, "
	                + " selectedKey=?, selectTableName=?, selectDataField=?, selectNameField=?, "
	                + " selectAboutField=?, selectParentUuid=?, selectParentField=?, selectParentCondition=?  where uuid=? ",
	                sheetId, field.getDataSetId(),
	                field.getNameIndex(), field.getName(), field.getText(), field.getDisplayType(), field.getBrowserType().toString(), field.getSelectOptions().toString(),
	                field.getShowWhere(), field.getAdvancedSearchType(), field.getDefaultValueType(), field.getDefaultValue(), field.getShowOrder(),
	                field.getFilterType(), field.getFieldOptions().toString(), field.getSqlOptions().toString(),
	                field.getSelectedKey(), field.getSelectTableName(), field.getSelectDataField(), field.getSelectNameField(),
	                field.getSelectAboutField(), field.getSelectParentUuid(), field.getSelectParentField(), field.getSelectParentCondition(), field.getUuid());
		}
        // This runs after the insert or edit, so the row just saved is included. The advanced
        // search type becomes one shared value for the whole sheet.
        DBUtil.update("update edc_reportQueryField set advancedSearchType = ? where sheetId = ?", field.getAdvancedSearchType(), sheetId);
		// The list is reloaded from the database rather than built from the request, so it
		// reflects both updates.
		return new ReportSheetBiz().getQueryFields(sheetId);
	}
}
