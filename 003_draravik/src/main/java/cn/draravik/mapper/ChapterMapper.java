package cn.draravik.mapper;

import cn.draravik.entity.po.Chapter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 课程章节表 Mapper 接口
 * </p>
 *
 */
public interface ChapterMapper extends BaseMapper<Chapter> {

}
