package com.zalredex.core.entity;

/**
 * 列表行操作按钮. The lists that use it are always empty, so it carries no members yet.
 */
public class Operate {
}
