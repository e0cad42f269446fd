/*
 * Mapper for SysFile rows, with all CRUD inherited through UniBaseMapper.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.SysFile;

public interface SysFileMapper extends UniBaseMapper<SysFile> {
}
