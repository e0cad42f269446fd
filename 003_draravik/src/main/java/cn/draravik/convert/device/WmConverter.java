/*
 * Export converter mapping a String mode code to text: "0" shows 脱机模式 (offline) and "1" shows 联网模式
 * (networked).
 */
package cn.draravik.convert.device;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

/**
 * WM Excel 转换器
 */
public class WmConverter implements Converter<String> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return String.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public WriteCellData<?> convertToExcelData(String wm, ExcelContentProperty excelContentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        // The empty default stays for null and for any other code such as "2", because the last
        // else-if has no else branch.
        String displayValue = "";
        if (wm == null) {
            displayValue = "";
        } else if ("0".equals(wm)) {
            displayValue = "脱机模式";
        } else if ("1".equals(wm)) {
            displayValue = "联网模式";
        }
        return new WriteCellData<>(displayValue);
    }
}
