/*
 * Holds the settings of a checkbox cell (its position, its value and a select-all flag) and writes
 * them as a JSON object. Callers fill the fields through the setters and then call toJSONString
 * with a shared StringBuilder, so the object is appended in place after whatever the builder
 * already holds.
 */
package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

public class CheckBoxCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "CheckBoxCellType";

    /**
     * <p><b>Description:</b><i>复选框所在位置</i></p>
     */
    private String cell;

    /**
     * <p><b>Description:</b><i>复选框的值</i></p>
     */
    private String value;

    /**
     * <p><b>Description:</b><i>是否全选操作</i></p>
     */
    private boolean allCheckbox;

    /**
     * <p><b>Description:</b><i>获取单元格类型名称</i></p>
     * @return 单元格类型名称
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * <p><b>Description:</b><i>设置单元格类型名称</i></p>
     * @param typeName 单元格类型名称
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p><b>Description:</b><i>获取复选框所在位置</i></p>
     * @return 复选框所在位置
     */
    public String getCell() {
        return cell;
    }

    /**
     * <p><b>Description:</b><i>设置复选框所在位置</i></p>
     * @param cell 复选框所在位置
     */
    public void setCell(String cell) {
        this.cell = cell;
    }

    /**
     * <p><b>Description:</b><i>获取复选框的值</i></p>
     * @return 复选框的值
     */
    public String getValue() {
        return value;
    }

    /**
     * <p><b>Description:</b><i>设置复选框的值</i></p>
     * @param value 复选框的值
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * <p><b>Description:</b><i>获取是否全选操作</i></p>
     * @return 是否全选操作
     */
    public boolean isAllCheckbox() {
        return allCheckbox;
    }

    /**
     * <p><b>Description:</b><i>设置是否全选操作</i></p>
     * @param allCheckbox 是否全选操作
     */
    public void setAllCheckbox(boolean allCheckbox) {
        this.allCheckbox = allCheckbox;
    }

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     * @param builder 字符串构造器
     */
    @Override
    public void toJSONString(StringBuilder builder) {
        // Only the braces are appended here; each property is written by
        // ReportUtil.writeJSONStringProperty, so the property order below is the key order in the
        // output, starting with typeName.
        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder, "typeName", typeName);
        ReportUtil.writeJSONStringProperty(builder, "cell", cell);
        ReportUtil.writeJSONStringProperty(builder, "value", value);
        // allCheckbox is passed as a boolean, so this call goes to a different
        // writeJSONStringProperty overload from the three string fields above.
        ReportUtil.writeJSONStringProperty(builder, "allCheckbox", allCheckbox);
        builder.append("}");
    }
}
