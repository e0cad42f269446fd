/*
 * DailySchedules joined with its time slot's name and times, the remaining bookable count and the
 * store. As a request it carries the store and the date as text. Equality includes the parent's
 * fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.DailySchedules;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalTime;

/**
 * 排班及其时间段; 作为请求时按门店和日期查理疗师
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DailySchedulesVO extends DailySchedules {

    /**
     * 排班日期 yyyy-MM-dd
     */
    private String scheduleDateStr;

    private String slotName;

    private LocalTime startTime;

    private LocalTime endTime;

    /**
     * 剩余可预约数
     */
    private Integer availableCount;

    private Integer storeId;
}
