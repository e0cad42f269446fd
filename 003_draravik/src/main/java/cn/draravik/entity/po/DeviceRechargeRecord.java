/*
 * Logs one recharge of a device with the money paid and a quantity that is read by rechargeType.
 * For example, rechargeType 1 with quantity 30 records 30 days, while rechargeType 2 with quantity
 * 30 records 30 uses.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 设备充值记录 (table device_recharge_record).
 */
@Data
@TableName("device_recharge_record")
public class DeviceRechargeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String deviceId;

    /**
     * 充值天数或次数
     */
    private Integer quantity;

    /**
     * Exact decimal, so an amount like 19.90 is stored without binary rounding.
     */
    private BigDecimal money;

    /**
     * 1 按期限, 2 按次数 (Device.paymentMethod)
     */
    private Integer rechargeType;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;
}
