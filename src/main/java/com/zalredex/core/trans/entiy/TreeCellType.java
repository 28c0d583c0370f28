/*
 * Carries one tree-table node for a report cell: the ids of its children, the parent's sequence
 * number, its own id, the cell position and the dimension expand type. TreeTrans fills it from the
 * first data row of a cell and attaches it to the cell style. toJSONString later appends it as a
 * JSON object to a shared StringBuilder; the typeName field defaults to TreeCellType and is
 * written too.
 */
package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

import java.util.List;

public class TreeCellType extends BaseCellType {

	/**
	 * <p><b>Description:</b><i>单元格类型名称</i></p>
	 */
	private String typeName = "TreeCellType";

	/**
	 * <p><b>Description:</b><i>子节点ID列表</i></p>
	 */
	private List<String> childrenId;

	/**
	 * <p><b>Description:</b><i>父节点编号</i></p>
	 */
	private int parentSeq;

	/**
	 * <p><b>Description:</b><i>当前节点ID</i></p>
	 */
	private String localId;

	/**
	 * <p><b>Description:</b><i>单元格位置</i></p>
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
	 * <p><b>Description:</b><i>获取子节点ID列表</i></p>
	 * @return 子节点ID列表
	 */
	public List<String> getChildrenId() {
		return childrenId;
	}

	/**
	 * <p><b>Description:</b><i>设置子节点ID列表</i></p>
	 * @param childrenId 子节点ID列表
	 */
	public void setChildrenId(List<String> childrenId) {
		// The list reference is stored as given, so later changes to the caller's list show up in
		// the JSON.
		this.childrenId = childrenId;
	}

	/**
	 * <p><b>Description:</b><i>获取父节点的编号</i></p>
	 * @return 父节点的编号
	 */
	public int getParentSeq() {
		return parentSeq;
	}

	/**
	 * <p><b>Description:</b><i>设置父节点的编号</i></p>
	 * @param parentSeq 父节点的编号
	 */
	public void setParentSeq(int parentSeq) {
		this.parentSeq = parentSeq;
	}

	/**
	 * <p><b>Description:</b><i>获取当前节点ID</i></p>
	 * @return 当前节点ID
	 */
	public String getLocalId() {
		return localId;
	}

	/**
	 * <p><b>Description:</b><i>设置当前节点ID</i></p>
	 * @param localId 当前节点ID
	 */
	public void setLocalId(String localId) {
		this.localId = localId;
	}

	/**
	 * <p><b>Description:</b><i>获取单元格位置</i></p>
	 * @return 单元格位置
	 */
	public String getCell() {
		return cell;
	}

	/**
	 * <p><b>Description:</b><i>设置单元格位置</i></p>
	 * @param cell 单元格位置
	 */
	public void setCell(String cell) {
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
        // The child list is turned into text with String.valueOf, so it goes into the JSON as one
        // string such as [a, b] rather than as an array, and a null list becomes the text null.
        ReportUtil.writeJSONStringProperty(builder, "childrenId", String.valueOf(childrenId));
        // parentSeq is an int and is also written as a string, e.g. 0 becomes "0".
        ReportUtil.writeJSONStringProperty(builder, "parentSeq", String.valueOf(parentSeq));
        ReportUtil.writeJSONStringProperty(builder, "localId", localId);
        ReportUtil.writeJSONStringProperty(builder, "typeName", typeName);
        ReportUtil.writeJSONStringProperty(builder, "cell", cell);
        ReportUtil.writeJSONStringProperty(builder, "expandType", expandType);
        builder.append("}");
    }
}
