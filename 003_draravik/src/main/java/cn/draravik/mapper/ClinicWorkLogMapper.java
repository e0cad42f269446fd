package cn.draravik.mapper;

import cn.draravik.entity.po.ClinicWorkLog;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 诊所工作日志 Mapper 接口
 * </p>
 *
 */
public interface ClinicWorkLogMapper extends BaseMapper<ClinicWorkLog> {

}
