/*
 * Export converter that turns a String enable flag into 启用 or 禁用; only the exact string "1" counts
 * as enabled.
 */
package cn.draravik.convert.device;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

/**
 * 启用状态转换类
 * 
 * 用于将设备启用状态的字符串编码转换为中文描述，供Excel导出使用
 */
public class StatusConverter implements Converter<String> {

    /**
     * 支持的Java类型：Integer
     */
    @Override
    public Class<?> supportJavaTypeKey() {
        return Integer.class;
    }

    /**
     * 支持的Excel类型：STRING（转换后的文本描述）
     */
    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }



    /**
     * 转换为要写入Excel的数据：导出时将状态编码转换为中文描述
     * 例如：当启用状态 为 "1" 时，导出为 "启用"
     */
    @Override
    public WriteCellData<?> convertToExcelData(String status, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        String displayValue = "";
        // Null yields an empty cell rather than 禁用, so missing data stays distinguishable from a
        // disabled record.
        if (status == null) {
            displayValue = "";
        } else if ("1".equals(status)) {
            displayValue = "启用";
        } else {
            // Every non-null value other than "1" lands here, so "0", "2", "" and " 1" all show
            // 禁用.
            displayValue = "禁用";
        }
        return new WriteCellData<>(displayValue);
    }
}
