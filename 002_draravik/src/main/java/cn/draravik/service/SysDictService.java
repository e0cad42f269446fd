/*
 * MyBatis-Plus IService contract for SysDict entities, relying only on the inherited operations.
 */
package cn.draravik.service;

import cn.draravik.entity.po.SysDict;

import com.baomidou.mybatisplus.extension.service.IService;

public interface SysDictService extends IService<SysDict> {
    // 基础字典CRUD由BaseMapper提供
}
