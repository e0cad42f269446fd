/*
 * Stores a status and five readings (fr, pw, pl, ul and wt) against usageRecordId, stamped with a
 * creation time.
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
 * 设备使用详情, one status frame of a usage record (table device_usage_detail).
 */
@Data
@TableName("device_usage_detail")
public class DeviceUsageDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer usageRecordId;

    /**
     * 设备状态 1/2/4
     */
    private String status;

    /**
     * The readings are strings, so numeric comparison or sorting needs them parsed first; as text,
     * "10" sorts before "9".
     */
    private String fr;

    private String pw;

    private String pl;

    private String ul;

    private String wt;

    /**
     * Time to the second in yyyy-MM-dd HH:mm:ss form, written to JSON in GMT+8.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;
}
