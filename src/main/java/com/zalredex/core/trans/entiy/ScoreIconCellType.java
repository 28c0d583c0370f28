package com.zalredex.core.trans.entiy;

import com.zalredex.core.util.ReportUtil;

/**
 * Score icon cell type. ScoreIconTrans sets the score on a scale of five, e.g. 3.5.
 */
public class ScoreIconCellType extends BaseCellType {

    /**
     * <p><b>Description:</b><i>单元格类型名称</i></p>
     */
    private String typeName = "ScoreIconCellType";

    /**
     * <p><b>Description:</b><i>评分</i></p>
     */
    private double score;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p><b>Description:</b><i>获取评分</i></p>
     * @return 评分
     */
    public double getScore() {
        return score;
    }

    /**
     * <p><b>Description:</b><i>设置评分</i></p>
     * @param score 评分
     */
    public void setScore(double score) {
        this.score = score;
    }

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     * @param builder 字符串构造器
     */
    @Override
    public void toJSONString(StringBuilder builder) {
        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder, "typeName", typeName);
        ReportUtil.writeJSONStringProperty(builder, "score", score, false, true);
        builder.append("}");
    }
}
