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
     * Returns at most three detail rows for one usage record, in whatever order the SQL sorts
     * them.
     */
    List<DeviceUsageDetail> selectTopThree(@Param("usageRecordId") Integer usageRecordId);
}
