/*
 * Holds one bookable slot: a physio, a date and a slot code, together with a booking capacity, the
 * count already booked and a status string.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

/**
 * 按天排班: one row per physio, date and time slot (table daily_schedules).
 */
@Data
@TableName("daily_schedules")
public class DailySchedules implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long physioId;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate scheduleDate;

    /**
     * time_slots.slot_code
     */
    private String slotCode;

    /**
     * These are plain columns. Nothing here keeps bookedCount at or below maxBookings, or switches
     * status to full when, say, 3 of 3 are booked.
     */
    private Integer maxBookings;

    private Integer bookedCount;

    /**
     * available / full
     */
    private String status;
}
