/*
 * Generic DeviceUsageRecord CRUD plus statements that list records as DeviceUsageRecordVO2 and
 * close records by lists of ids.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.vo.DeviceUsageRecordVO2;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备使用记录 Mapper 接口
 * </p>
 *
 */
public interface DeviceUsageRecordMapper extends BaseMapper<DeviceUsageRecord> {

    List<DeviceUsageRecordVO2> selectAbnormalRecord();

    Integer updateClose(@Param("ids")  List<Integer> ids);

    /**
     * Takes String ids, whereas updateClose takes Integer ids; both lists reach the SQL as ids.
     */
    Integer closeAbnormalRecord(@Param("ids")  List<String> ids);
}
