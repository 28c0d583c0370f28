package com.zalredex.core.entity;

import java.util.List;

/**
 * 分页列表每行的操作按钮.
 * Setters return this so they can be chained.
 */
public class SplitTableOperateBean {
    private List<Operate> operate;

    public List<Operate> getOperate() {
        return operate;
    }

    public SplitTableOperateBean setOperate(List<Operate> operate) {
        this.operate = operate;
        return this;
    }
}
