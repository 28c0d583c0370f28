/*
 * Turns a cell into a checkbox cell by attaching a CheckBoxCellType to its style that records the
 * cell position and the raw value; setUser does nothing because no user data is needed.
 */
package com.zalredex.core.trans.value;

import com.zalredex.bus.impl.User;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.CheckBoxCellType;

import java.util.Map;

public enum CheckBoxTrans implements Trans{
	instance;

	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
		CheckBoxCellType checkBoxCellType = new CheckBoxCellType();
		//第几行第几列 FieldTagCol 和 SRAllCheckboxCol
		checkBoxCellType.setCell(cell.getRow() + "-" + cell.getCol());
		//设置其原始值
		checkBoxCellType.setValue(value);
		if("AllCheckbox-FieldTag".equals(value))
			checkBoxCellType.setAllCheckbox(true);
		// A cell without a style gets one from its field's style, so the last line always has a
		// style to attach the type to.
		if(null == cell.getStyle())
			cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
		cell.getStyle().setCustomCellType(checkBoxCellType);
	}

	@Override
	public void setUser(User user) {

	}

}
