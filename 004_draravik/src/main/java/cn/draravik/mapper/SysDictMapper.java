package cn.draravik.mapper;

import cn.draravik.entity.po.SysDict;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 字典 Mapper 接口
 * </p>
 *
 */
public interface SysDictMapper extends BaseMapper<SysDict> {

}
