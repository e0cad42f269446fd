/*
 * Mapper for SysDict rows whose CRUD is inherited from UniBaseMapper's BaseMapper parent.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.SysDict;

public interface SysDictMapper extends UniBaseMapper<SysDict> {
    // 基础操作，无需添加自定义方法
}
