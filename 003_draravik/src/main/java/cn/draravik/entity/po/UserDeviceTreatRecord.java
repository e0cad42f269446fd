/*
 * MyBatis-Plus row of user_device_treat_record: one treatment with a device, holding the device id
 * as a string and the time the record was made.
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
 * 用户设备治疗记录 (table user_device_treat_record).
 */
@Data
@TableName("user_device_treat_record")
public class UserDeviceTreatRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database's auto-increment on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String deviceId;

    /**
     * Request parameters must match yyyy-MM-dd HH:mm:ss to bind. JSON output writes the value in
     * that pattern at GMT+8.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;
}
