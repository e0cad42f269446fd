package cn.draravik.mapper;

import cn.draravik.entity.po.MobileUserVideoProgress;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端用户视频进度表 Mapper 接口
 * </p>
 *
 */
public interface MobileUserVideoProgressMapper extends BaseMapper<MobileUserVideoProgress> {

}
