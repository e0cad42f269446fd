/*
 * Mapper for SysUser rows, with all CRUD inherited through UniBaseMapper.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.SysUser;

public interface SysUserMapper extends UniBaseMapper<SysUser> {

}
