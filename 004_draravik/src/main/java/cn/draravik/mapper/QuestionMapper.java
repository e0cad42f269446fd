package cn.draravik.mapper;

import cn.draravik.entity.po.Question;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 问卷题目表 Mapper 接口
 * </p>
 *
 */
public interface QuestionMapper extends BaseMapper<Question> {

}
