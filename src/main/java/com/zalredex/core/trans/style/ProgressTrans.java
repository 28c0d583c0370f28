/*
 * Turns a cell value into a progress-bar cell type that holds a ratio and a color from params. A
 * value ending in % is read as a percentage; any other value is divided by progressBaseValue.
 */
package com.zalredex.core.trans.style;

import com.zalredex.bus.impl.User;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.ProgressCellType;
import com.zalredex.util.Util;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * <p><b>Description:</b><i>进度条转义</i></p>
 *
 */
public enum ProgressTrans implements Trans{

    instance;

    /**
     * A single DecimalFormat is shared by every call, because the enum has one instance.
     * DecimalFormat is not thread-safe, hence the synchronized block below.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * <p><b>Description:</b><i>设置用户信息</i></p>
     *
     * @param user 用户信息
     */
    @Override
    public void setUser(User user) {

    }

    @Override
    public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

        String valueStr = Util.null2String(value);
        double intValue = 0;
        // The percent sign is stripped and the number is divided by 100, e.g. 75% gives 0.75.
        if(valueStr.endsWith("%")) {
            valueStr = valueStr.substring(0,valueStr.length() - 1);
            intValue = Util.getDoubleValue(valueStr) / 100;
        } else {
            intValue = Util.getDoubleValue(valueStr);
        }

        double baseValue = Util.getDoubleValue(Util.null2String(params.get("progressBaseValue")));
        // A base of zero or less falls back to 100, so the division below never uses a
        // non-positive divisor.
        if (baseValue <= 0)
            baseValue = 100;
        String color = Util.null2String(params.get("progressColor"));
        // The ratio is formatted to two decimals through the shared df and parsed back. Value 50
        // with base 200 gives 0.25; a percentage is already the ratio and ignores the base.
        double percent;
        synchronized (df) {
            percent = Util.getDoubleValue(df.format(Util.null2String(value).endsWith("%") ? intValue : intValue/baseValue));
        }
        ProgressCellType progressCellType = new ProgressCellType();
        progressCellType.setPercent(percent);
        progressCellType.setColor(color);
        if(null == cell.getStyle()) cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
        cell.getStyle().setCustomCellType(progressCellType);//保存进度条值
    }
}
