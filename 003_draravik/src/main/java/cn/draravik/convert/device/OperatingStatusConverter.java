/*
 * EasyExcel export converter mapping a device's Integer operating-state code to Chinese text: 0 is
 * running, 1 is normal shutdown, 2 is abnormal shutdown, and every other non-null value is
 * standby.
 */
package cn.draravik.convert.device;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

/**
 * 设备运营状态转换类
 * 
 * 用于将设备运营状态的 Integer 编码转换为中文描述，供Excel导出使用
 */
public class OperatingStatusConverter implements Converter<Integer> {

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
     * 转换为要写入Excel的数据：导出时将 Integer 转换为中文描述
     * 例如：当 运营状态 为 1 时，导出为 "正常关机"
     */
    @Override
    public WriteCellData<?> convertToExcelData(Integer status, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        // The null check must come before the == comparisons, because comparing a null Integer
        // with an int unboxes it and throws NullPointerException.
        String displayValue = "";
        if (status == null) {
            displayValue = "";
        } else if (status == 0) {
            displayValue = "运行中";
        } else if (status == 1) {
            displayValue = "正常关机";
        } else if (status == 2) {
            displayValue = "非正常关机";
        } else {
            // This else catches every non-null code outside 0 to 2, so 3, 7 or -1 all export as
            // 待机中.
            displayValue = "待机中";
        }
        return new WriteCellData<>(displayValue);
    }
}
