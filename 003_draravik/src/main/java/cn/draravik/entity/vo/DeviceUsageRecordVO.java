/*
 * Adds a Long use duration to a device usage record; equality includes inherited fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.DeviceUsageRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceUsageRecordVO extends DeviceUsageRecord {

    private Long useDuration;

}
