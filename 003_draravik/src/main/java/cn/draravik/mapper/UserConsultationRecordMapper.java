package cn.draravik.mapper;

import cn.draravik.entity.po.UserConsultationRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 家庭使用咨询 Mapper 接口
 * </p>
 *
 */
public interface UserConsultationRecordMapper extends BaseMapper<UserConsultationRecord> {

}
