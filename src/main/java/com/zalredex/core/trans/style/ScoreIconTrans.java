/*
 * Converts a cell value into a score out of 5, relative to a maximum taken from params under the
 * key 1, and attaches it as a score icon cell type.
 */
package com.zalredex.core.trans.style;

import com.zalredex.bus.impl.User;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.ScoreIconCellType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ScoreIconTrans implements Trans{

	instance;

	protected Logger Log = LoggerFactory.getLogger(getClass());

	@Override
	public void setUser(User user) {
	}
	
	@Override
	public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {
        ScoreIconCellType scoreIconCellType = new ScoreIconCellType();
	    try {
            double maxValue = Double.parseDouble(String.valueOf(params.get("1")));
		    double numericValue = Double.parseDouble(value);
		    // Scales to five and rounds to one decimal, e.g. 2 against a maximum of 3 gives 3.33,
		    // then 3.3.
		    double score = numericValue * 5 / maxValue;
            score = new BigDecimal(score).setScale(1, RoundingMode.HALF_UP).doubleValue();
		    scoreIconCellType.setScore(score);
        } catch (Exception e) {
		    Log.error("",e);
        }
	    if(null == cell.getStyle()) cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
	    cell.getStyle().setCustomCellType(scoreIconCellType);
	}
}
