/*
 * Attaches a HiddenContextCellType that records the cell's own position, the field's expand type
 * and an end position taken from params.
 */
package com.zalredex.core.trans.style;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.HiddenContextCellType;

import java.util.Map;

/**
 * 隐藏内容转义
 */
public enum HiddenContextTrans implements Trans{

	instance;

	@Override
	public void setUser(User user) {
	}
	
	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
	    AnalysisField field = cell.getField(true).getField();
	    HiddenContextCellType hiddenContextCellType = new HiddenContextCellType();
	    // Positions use row-col form, e.g. row 4 and column 2 give 4-2. The end position is built
	    // the same way from params, so a missing entry appears as null.
	    hiddenContextCellType.setCell(cell.getRow() + "-" + cell.getCol());
        hiddenContextCellType.setExpandType(field.getExpandType().toString());
        hiddenContextCellType.setEndCell(params.get("row") + "-" + params.get("col"));
	    if(null == cell.getStyle()) cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
	    cell.getStyle().setCustomCellType(hiddenContextCellType);
	}
}
