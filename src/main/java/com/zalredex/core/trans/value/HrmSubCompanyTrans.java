/*
 * Shows subcompany names in place of the stored subcompany ids and keeps the ids as the real
 * value; setUser is unused.
 */
package com.zalredex.core.trans.value;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.util.Util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * 分部有关的字段
 */
public enum HrmSubCompanyTrans implements Trans{
	instance;

	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
		cell.setRealValue(value);
		// Each comma-separated id is looked up and ids without a name are dropped, so "5,9" with
		// only 5 known shows one name; if none resolve, the raw value is shown.
		String lastNames = Util.splitString2List(Util.null2String(value), ",").stream().map(ComInfoUtil::getSubCompanyName)
																					   .filter(Util::isNotEmpty)
																					   .collect(Collectors.joining(","));
		cell.setValue(lastNames.isEmpty() ? value : lastNames);
	}

	@Override
	public void setUser(User user) {
		
	}

}
