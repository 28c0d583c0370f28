package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

/**
 * Color cell type. ColorTrans sets the color looked up for the cell's value.
 */
public class ColorCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "ColorCellType";

    /**
     * <p><b>Description:</b><i>颜色</i></p>
     */
    private String color;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p><b>Description:</b><i>获取颜色</i></p>
     * @return 颜色
     */
    public String getColor() {
        return color;
    }

    /**
     * <p><b>Description:</b><i>设置颜色</i></p>
     * @param color 颜色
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
        ReportUtil.writeJSONStringProperty(builder, "color", color, true, true);
        builder.append("}");
    }
}
