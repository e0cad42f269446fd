package cn.draravik.mapper;

import cn.draravik.entity.po.DeviceUsageDetail;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备使用详情 Mapper 接口
 * </p>
 *
 */
public interface DeviceUsageDetailMapper extends BaseMapper<DeviceUsageDetail> {

    /**
     * Every detail row of the (at most) three pain points (pl) used longest in one usage record.
     */
    List<DeviceUsageDetail> selectTopThree(@Param("usageRecordId") Integer usageRecordId);
}
