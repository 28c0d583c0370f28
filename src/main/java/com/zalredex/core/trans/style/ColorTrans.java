/*
 * Attaches a color cell type to a report cell, taking the color from params under the key given by
 * value.
 */
package com.zalredex.core.trans.style;

import com.zalredex.bus.impl.User;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.ColorCellType;

import java.util.Map;

/**
 * 颜色转义
 */
public enum ColorTrans implements Trans{

	instance;

	@Override
	public void setUser(User user) {
	}
	
	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
	    ColorCellType colorCellType = new ColorCellType();
	    colorCellType.setColor(String.valueOf(params.get(value)));
	    // A cell without its own style first gets cloneBean of its field's style, and the cell
	    // type is then set on that style.
	    if(null == cell.getStyle()) cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
	    cell.getStyle().setCustomCellType(colorCellType);
	}
}
