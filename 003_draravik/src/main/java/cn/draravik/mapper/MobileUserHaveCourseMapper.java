package cn.draravik.mapper;

import cn.draravik.entity.po.MobileUserHaveCourse;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端-用户持有课程表 Mapper 接口
 * </p>
 *
 */
public interface MobileUserHaveCourseMapper extends BaseMapper<MobileUserHaveCourse> {

}
