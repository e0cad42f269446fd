/*
 * Holds a usage record id paired with a last create time.
 */
package cn.draravik.entity.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class DeviceUsageRecordVO2 {

    private LocalDateTime lastCreateTime;
    private Integer usageRecordId;
}
