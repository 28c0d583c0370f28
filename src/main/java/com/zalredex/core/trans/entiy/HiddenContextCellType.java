/*
 * Describes a cell whose content is hidden from an activation position up to an end position,
 * along with the dimension expand type, and writes these as a JSON object. HiddenContextTrans
 * fills it with positions in row-col form and attaches it to a cell style. toJSONString then
 * appends the object to a caller-supplied StringBuilder.
 */
package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

public class HiddenContextCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "HiddenContextCellType";

    /**
     * <p><b>Description:</b><i>隐藏的最终位置</i></p>
     */
    private String endCell;

    /**
     * <p><b>Description:</b><i>造型隐藏的激活位置</i></p>
     */
    private String cell;

    /**
     * <p><b>Description:</b><i>维度扩展类型</i></p>
     */
    private String expandType;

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
     * <p><b>Description:</b><i>获取隐藏的最终位置</i></p>
     * @return 隐藏的最终位置
     */
    public String getEndCell() {
        return endCell;
    }

    /**
     * <p><b>Description:</b><i>设置隐藏的最终位置</i></p>
     * @param endCell 隐藏的最终位置
     */
    public void setEndCell(String endCell) {
        // HiddenContextTrans sets this from the row and col entries of its params, joined by a
        // hyphen, e.g. 5-3.
        this.endCell = endCell;
    }

    /**
     * <p><b>Description:</b><i>获取造型隐藏的激活位置</i></p>
     * @return 造型隐藏的激活位置
     */
    public String getCell() {
        return cell;
    }

    /**
     * <p><b>Description:</b><i>设置造型隐藏的激活位置</i></p>
     * @param cell 造型隐藏的激活位置
     */
    public void setCell(String cell) {
        // HiddenContextTrans sets this to the cell's own row and column joined by a hyphen.
        this.cell = cell;
    }

    /**
     * <p><b>Description:</b><i>获取维度扩展类型</i></p>
     * @return 维度扩展类型
     */
    public String getExpandType() {
        return expandType;
    }

    /**
     * <p><b>Description:</b><i>设置维度扩展类型</i></p>
     * @param expandType 维度扩展类型
     */
    public void setExpandType(String expandType) {
        this.expandType = expandType;
    }

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     * @param builder 字符串构造器
     */
    @Override
    public void toJSONString(StringBuilder builder) {
        builder.append("{");
        // endCell is written before typeName here, unlike in CheckBoxCellType, so the JSON key
        // order differs; each property goes through ReportUtil.writeJSONStringProperty between the
        // braces.
        ReportUtil.writeJSONStringProperty(builder, "endCell", endCell);
        ReportUtil.writeJSONStringProperty(builder, "typeName", typeName);
        ReportUtil.writeJSONStringProperty(builder, "cell", cell);
        ReportUtil.writeJSONStringProperty(builder, "expandType", expandType);
        builder.append("}");
    }

}
