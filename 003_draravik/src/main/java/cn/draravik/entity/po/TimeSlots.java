/*
 * MyBatis-Plus row of the time_slots table: one bookable period of a day, named by a code and a
 * display name, with start and end given as times of day without a date.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalTime;

import lombok.Data;

/**
 * 预约时间段 (table time_slots).
 */
@Data
@TableName("time_slots")
public class TimeSlots implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database's auto-increment on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String slotCode;

    private String slotName;

    private LocalTime startTime;

    private LocalTime endTime;
}
