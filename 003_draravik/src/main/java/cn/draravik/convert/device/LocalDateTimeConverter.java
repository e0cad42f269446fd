/*
 * EasyExcel export converter that writes a LocalDateTime as a text cell in a fixed pattern, so the
 * exported value is plain text rather than an Excel date.
 */
package cn.draravik.convert.device;

import cn.hutool.core.date.DateUtil;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

import java.time.LocalDateTime;

/**
 * LocalDateTime 转换类
 * 
 * 用于将 LocalDateTime 类型转换为 Excel 单元格数据
 * 格式：yyyy-MM-dd HH:mm:ss
 */
public class LocalDateTimeConverter implements Converter<LocalDateTime> {

    /**
     * 匹配的Java类型
     */
    @Override
    public Class<?> supportJavaTypeKey() {
        return LocalDateTime.class;
    }

    /**
     * 匹配的Excel单元格类型
     */
    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    /**
     * 转换为要写入Excel的数据:导出时转换：LocalDateTime → Excel字符串
     */
    @Override
    public WriteCellData<?> convertToExcelData(LocalDateTime localDateTime, ExcelContentProperty excelContentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        String displayValue = "";
        // A null value gives an empty text cell instead of an exception.
        if (localDateTime == null) {
            displayValue = "";
        } else {
            // HH is the 24-hour clock, so 3 pm is written as 15; fractions of a second are dropped
            // because the pattern stops at seconds, and no zone conversion takes place.
            displayValue = DateUtil.format(localDateTime, "yyyy-MM-dd HH:mm:ss");
        }
        return new WriteCellData<>(displayValue);
    }
}
