/*
 * Finds the concrete Trans for a cell's field through Trans.getTransByField, caches it per field
 * uuid, stores the raw value as the cell's real value and then hands the cell to that Trans. Each
 * cache entry also holds the field's time version, so a field with a new version triggers a fresh
 * lookup. setUser stores the user that is passed to the lookup.
 */
package com.zalredex.core.trans.value;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认值的转换关系
 */
public enum DefaultValueTrans implements Trans{
	instance;
	
	
	private User user;
	/**
	 * Keyed by field uuid; each value is {Trans, Long timeVersion}, read back by index 0 and 1.
	 */
	private Map<String, Object[]> map = new HashMap<>();
	
	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
		AnalysisField field = cell.getField(true).getField();
		Trans trans;
		// The check and the refill share one lock, so two threads cannot interleave them; the
		// chosen Trans runs outside the lock.
		synchronized (map) {
			if(!containsUsableTrans(field)){
				trans = getTransByField(field);
			}else{
				trans = getCacheTrans(field);
			}
		}
		cell.setRealValue(value);
		trans.execute(value, params, cell);
	}
	
	private Trans getCacheTrans(AnalysisField field) {
		Object[] obj = map.get(field.getUuid());
		return (Trans) obj[0];
	}

	private Trans getTransByField(AnalysisField field) {
		Trans trans = Trans.getTransByField(field, user);
		map.put(field.getUuid(), new Object[]{trans, field.getTimeVersion()});
		return trans;
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}
	
	private boolean containsUsableTrans(AnalysisField field) {
		String uuid = field.getUuid();
		if(!map.containsKey(uuid))
			return false;
		Long timeVersionNow = field.getTimeVersion();
		Object[] objects = map.get(uuid);
		return (objects != null && objects[1] != null && timeVersionNow.longValue() == ((Long)objects[1]).longValue());
	}
}
