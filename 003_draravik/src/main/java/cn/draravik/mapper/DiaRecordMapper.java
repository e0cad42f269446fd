package cn.draravik.mapper;

import cn.draravik.entity.po.DiaRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 诊断记录 Mapper 接口
 * </p>
 *
 */
public interface DiaRecordMapper extends BaseMapper<DiaRecord> {

}
