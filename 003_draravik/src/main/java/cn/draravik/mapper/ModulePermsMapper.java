package cn.draravik.mapper;

import cn.draravik.entity.po.ModulePerms;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 系统模块资源表 Mapper 接口
 * </p>
 *
 */
public interface ModulePermsMapper extends BaseMapper<ModulePerms> {

}
