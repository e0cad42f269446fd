package cn.draravik.mapper;

import cn.draravik.entity.po.SysFile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * fileMapper
 *
 */
public interface FileMapper extends BaseMapper<SysFile> {
}
