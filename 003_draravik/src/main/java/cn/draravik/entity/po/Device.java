/*
 * Holds one row of the device table for MyBatis-Plus, with deviceId bound to the device_id primary
 * key, while Lombok's @Data supplies the getters, setters, equals, hashCode and toString. The same
 * object serves as the EasyExcel row model: @ExcelProperty sets each column header, and status,
 * operatingStatus and the three time fields go through their named converter classes when a sheet
 * is read or written. The three LocalDateTime fields also share one text pattern, yyyy-MM-dd
 * HH:mm:ss, used by Spring when binding form or query values and by Jackson, at GMT+8, for JSON.
 * Clients therefore send and receive a seconds-precision time with a space rather than a T between
 * date and time. Numeric fields use boxed types, so a null column stays null instead of becoming
 * zero.
 */
package cn.draravik.entity.po;

import cn.draravik.convert.device.LocalDateTimeConverter;
import cn.draravik.convert.device.OperatingStatusConverter;
import cn.draravik.convert.device.StatusConverter;

import com.alibaba.excel.annotation.ExcelProperty;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description 设备表
 */
@Data
@TableName("device")
public class Device {
    /**
     * 设备id
     */
    @ExcelProperty(value = "设备ID")
    @TableId(value = "device_id")
    private String deviceId;
    /**
     * muid
     */
    @ExcelProperty(value = "MUID")
    private String muid;
    /**
     * 门店ID
     */
    private Integer storeId;
    /**
     * 代理商
     */
    private Integer agentId;
    /**
     * 用户ID
     */
    private Integer userId;
    /**
     * 设备状态
     */
    @ExcelProperty(value = "设备状态", converter = StatusConverter.class)
    private String status;
    /**
     * 所属信息
     */
    @ExcelProperty(value = "所属信息")
    private String affiliatedWith;
    /**
     * 付费方式
     */
    private Integer paymentMethod;
    /**
     * 剩余使用到期时间
     */
    @ExcelProperty(value = "剩余次数")
    private String expireTime;
    /**
     * 入库时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @ExcelProperty(value = "入库时间", converter = LocalDateTimeConverter.class)
    private LocalDateTime warehousingTime;
    /**
     * 出库时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @ExcelProperty(value = "出库时间", converter = LocalDateTimeConverter.class)
    private LocalDateTime outboundTime;
    /**
     * 库存余额
     */
    private BigDecimal balance;
    /**
     * 剩余次数
     */
    private Integer surplus;
    /**
     * 强制扫码
     */
    private Integer forcePay;
    /**
     * 经度
     */
    private String lo;
    /**
     * 纬度
     */
    private String la;
    /**
     * 免费次数
     */
    private Integer freeCount;
    /**
     * 升级状态
     */
    private Integer upgradeSwitch;
    /**
     * 设备当前状态
     */
    @ExcelProperty(value = "运行状态", converter = OperatingStatusConverter.class)
    private Integer operatingStatus;
    /**
     * 设备时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @ExcelProperty(value = "设备时间", converter = LocalDateTimeConverter.class)
    private LocalDateTime lastRunTime;
    /**
     * 机器配置
     */
    @ExcelProperty(value = "机器配置")
    private String cf;
    /**
     * 工作模式
     */
    @ExcelProperty(value = "工作模式")
    private String wm;
    /**
     * 硬件版本
     */
    @ExcelProperty(value = "硬件版本")
    private String hw;
    /**
     * 软件版本
     */
    @ExcelProperty(value = "软件版本")
    private String sw;
    /**
     * ICCID号码
     */
    @ExcelProperty(value = "ICCID号码")
    private String iccid;
    /**
     * 4G设备固件版本
     */
    @ExcelProperty(value = "4G设备固件版本")
    private String cr;
    /**
     * motor_one 电机一的数值
     */
    private String mo;
    /**
     * 累计充值次数
     */
    @ExcelProperty(value = "充值次数")
    private Integer rechargeCount;
    /**
     * 备注
     */
    private String remark;
    /**
     * Unlike the fields above, it has no description and no Excel header. As an Integer, it stays
     * null when the column is null. Under MyBatis-Plus's usual camel-case-to-underscore mapping,
     * it reads the treat_status column.
     */
    private Integer treatStatus;

}
