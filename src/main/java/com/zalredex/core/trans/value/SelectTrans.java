/*
 * Replaces stored select-option keys with the display text held in params and keeps the keys as
 * the real value.
 */
package com.zalredex.core.trans.value;

import com.zalredex.bus.impl.User;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.util.Util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * 下拉框相关的处理信息
 */
public enum SelectTrans implements Trans{
	instance;
	
	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
		cell.setRealValue(value);
		String newValue = value;
		if(params != null && !params.isEmpty()){
			// Keys are mapped one by one, so "1,3" with {1:"Yes",3:"No"} gives "Yes,No"; with null
			// or empty params the raw value is shown.
			newValue = Util.splitString2List(Util.null2String(value), ",").stream().map(d->Util.null2String(params.get(d))).collect(Collectors.joining(","));
		}
		cell.setValue(newValue);
	}

	
	@Override
	public void setUser(User user) {
		
	}

}
