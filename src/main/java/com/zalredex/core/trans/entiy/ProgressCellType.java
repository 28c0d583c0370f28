package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

/**
 * Progress bar cell type. ProgressTrans sets the filled share, e.g. 0.25 for a quarter, and the
 * bar color.
 */
public class ProgressCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "ProgressCellType";

    /**
     * <p><b>Description:</b><i>进度比例</i></p>
     */
    private double percent;

    /**
     * <p><b>Description:</b><i>进度条颜色</i></p>
     */
    private String color;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p><b>Description:</b><i>获取进度比例</i></p>
     * @return 进度比例
     */
    public double getPercent() {
        return percent;
    }

    /**
     * <p><b>Description:</b><i>设置进度比例</i></p>
     * @param percent 进度比例
     */
    public void setPercent(double percent) {
        this.percent = percent;
    }

    /**
     * <p><b>Description:</b><i>获取进度条颜色</i></p>
     * @return 进度条颜色
     */
    public String getColor() {
        return color;
    }

    /**
     * <p><b>Description:</b><i>设置进度条颜色</i></p>
     * @param color 进度条颜色
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     * @param builder 字符串构造器
     */
    @Override
    public void toJSONString(StringBuilder builder) {
        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder, "typeName", typeName);
        ReportUtil.writeJSONStringProperty(builder, "percent", percent, false);
        ReportUtil.writeJSONStringProperty(builder, "color", color, true, true);
        builder.append("}");
    }
}
