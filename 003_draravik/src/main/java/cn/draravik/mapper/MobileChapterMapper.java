package cn.draravik.mapper;

import cn.draravik.entity.po.MobileChapter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端课程章节表 Mapper 接口
 * </p>
 *
 */
public interface MobileChapterMapper extends BaseMapper<MobileChapter> {

}
