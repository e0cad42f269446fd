package cn.draravik.mapper;

import cn.draravik.entity.po.SysFile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 系统文件表 Mapper 接口
 * </p>
 *
 */
public interface SysFileCommonMapper extends BaseMapper<SysFile> {

}
