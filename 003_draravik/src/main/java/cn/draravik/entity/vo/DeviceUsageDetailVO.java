/*
 * Adds a Long sustain time to a device usage detail; equality includes inherited fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.DeviceUsageDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceUsageDetailVO extends DeviceUsageDetail {

    private Long sustainTime;
}
