package cn.draravik.mapper;

import cn.draravik.entity.po.ExamScore;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 考试分数表 Mapper 接口
 * </p>
 *
 */
public interface ExamScoreMapper extends BaseMapper<ExamScore> {

}
