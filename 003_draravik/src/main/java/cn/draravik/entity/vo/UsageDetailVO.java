/*
 * Filters for device usage records: device, store, a time range given as text, and a keyword.
 */
package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 设备使用记录查询条件
 */
@Data
public class UsageDetailVO {

    private String deviceId;

    private Integer storeId;

    /**
     * 开始时间段, 格式 yyyy-MM-dd HH:mm:ss
     */
    private String startTime;

    private String endTime;

    /**
     * 设备id或muid
     */
    private String keyword;
}
