package com.zalredex.core.trans.entiy;

/**
 * <p><b>Title:</b><i>单元格扩展</i></p>
 */
public abstract class BaseCellType {

    /**
     * <p><b>Description:</b><i>转换为JSON字符串形式</i></p>
     * @param builder 字符串构造器
     */
    public void toJSONString(StringBuilder builder) {

    }
}
