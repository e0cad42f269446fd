/*
 * Describes one firmware package by file name, hardware version, software version and release
 * notes, with a current-version flag and create and update times. Lombok names the accessors of
 * hVersion and sVersion getHVersion and getSVersion, and JSON mapping may expose them under names
 * other than the field names.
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
 * 设备固件升级包 (table device_upgrade).
 */
@Data
@TableName("device_upgrade")
public class DeviceUpgrade implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String fileName;

    /**
     * 硬件版本
     */
    private String hVersion;

    /**
     * 软件版本
     */
    private String sVersion;

    private String releaseNotes;

    /**
     * 1 当前版本, 0 否
     */
    private Integer beCurrentVersion;

    /**
     * No fill strategy is declared, so both times hold whatever the writer or the column default
     * supplies.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime updateTime;
}
