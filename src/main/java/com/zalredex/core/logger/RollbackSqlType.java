package com.zalredex.core.logger;

/**
 *
 * @ClassName: RollbackSqlType
 * @Description: TODO(回滚sql类型)
 *
 */
public enum RollbackSqlType {
    // 新增
    insert,
    // 更新
    update,
    // 删除
    delete,
    // ddl
    ddl;
}
