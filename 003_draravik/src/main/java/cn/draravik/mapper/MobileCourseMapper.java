package cn.draravik.mapper;

import cn.draravik.entity.po.MobileCourse;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端课程表 Mapper 接口
 * </p>
 *
 */
public interface MobileCourseMapper extends BaseMapper<MobileCourse> {

}
