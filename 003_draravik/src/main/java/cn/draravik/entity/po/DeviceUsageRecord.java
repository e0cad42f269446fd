/*
 * Describes one device session by device id, muid, wm and belong, with start and end times.
 * startUseFlag is a String rather than a Boolean, so state checks compare the exact text "true" or
 * "false".
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 设备使用记录, from power-on to power-off (table device_usage_record).
 */
@Data
@TableName("device_usage_record")
public class DeviceUsageRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String deviceId;

    private String muid;

    /**
     * 工作模式
     */
    private String wm;

    /**
     * 所属信息
     */
    private String belong;

    /**
     * "true" while the device is running, "false" once closed
     */
    private String startUseFlag;

    /**
     * Both times use the yyyy-MM-dd HH:mm:ss form for request parameters and for JSON.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime startTime;

    /**
     * endTime is not tied to startUseFlag in this class, and setting one leaves the other
     * unchanged.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime endTime;
}
