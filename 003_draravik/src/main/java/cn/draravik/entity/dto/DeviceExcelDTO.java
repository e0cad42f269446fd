/*
 * Describes one device row for spreadsheet import and export. Each field is bound to a column by
 * its header text, and the named converter classes turn field values into cell text and back. The
 * three date-time fields also carry formats for web request binding and JSON output. Lombok
 * generates the getters, setters, equals, hashCode and toString.
 */
package cn.draravik.entity.dto;

import cn.draravik.convert.device.CfConverter;
import cn.draravik.convert.device.LocalDateTimeConverter;
import cn.draravik.convert.device.OperatingStatusConverter;
import cn.draravik.convert.device.StatusConverter;
import cn.draravik.convert.device.WmConverter;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;
import com.alibaba.excel.annotation.write.style.HeadStyle;
import com.alibaba.excel.enums.poi.FillPatternTypeEnum;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * The class-level annotations set the styling for the whole sheet: head rows are 25 high, content
 * rows 20, every column 15 wide, and the head cells get a solid fill.
 */
@Data
@HeadRowHeight(25)
@ContentRowHeight(20)
@ColumnWidth(15)
@HeadStyle(fillPatternType = FillPatternTypeEnum.SOLID_FOREGROUND, fillForegroundColor = 40)
public class DeviceExcelDTO {
    @ExcelProperty("设备ID")
    private String deviceId;

    @ExcelProperty("MUID")
    private String muid;

    /**
     * The status string does not go into the cell as it stands; StatusConverter maps it in both
     * directions, so new status values need handling there.
     */
    @ExcelProperty(value = "设备状态", converter = StatusConverter.class)
    private String status;

    @ExcelProperty("所属信息")
    private String affiliatedWith;

    @ExcelProperty("出库状态")
    private String outboundType;

    /**
     * The column header for this field reads "remaining count", and the value is kept as plain
     * text with no converter.
     */
    @ExcelProperty("剩余次数")
    private String expireTime;

    @ExcelProperty(value = "入库时间", converter = LocalDateTimeConverter.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime warehousingTime;

    @ExcelProperty(value = "出库时间", converter = LocalDateTimeConverter.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime outboundTime;

    /**
     * The numeric operating status is turned into cell text by OperatingStatusConverter, not
     * written as a number.
     */
    @ExcelProperty(value = "运行状态", converter = OperatingStatusConverter.class)
    private Integer operatingStatus;

    @ExcelProperty(value = "设备时间", converter = LocalDateTimeConverter.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime lastRunTime;

    /**
     * The cf and wm strings each pass through their own converter, while hw, sw, iccid and cr
     * below are written as they stand.
     */
    @ExcelProperty(value = "机器配置", converter = CfConverter.class)
    private String cf;

    @ExcelProperty(value = "工作模式", converter = WmConverter.class)
    private String wm;

    @ExcelProperty("硬件版本")
    private String hw;

    @ExcelProperty("软件版本")
    private String sw;

    @ExcelProperty("ICCID号码")
    private String iccid;

    @ExcelProperty("4G设备固件版本")
    private String cr;

    /**
     * The recharge count is written as a plain Integer with no converter.
     */
    @ExcelProperty("充值次数")
    private Integer rechargeCount;
}
