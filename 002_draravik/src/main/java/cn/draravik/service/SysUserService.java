/*
 * Exposes the generic MyBatis-Plus CRUD for SysUser records and adds no methods of its own.
 */
package cn.draravik.service;

import cn.draravik.entity.po.SysUser;

import com.baomidou.mybatisplus.extension.service.IService;

public interface SysUserService extends IService<SysUser> {
}
