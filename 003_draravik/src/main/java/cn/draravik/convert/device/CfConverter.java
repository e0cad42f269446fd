/*
 * EasyExcel export converter that turns a String code into display text: "1" becomes 医疗版本 and "2"
 * becomes 非医疗版本.
 */
package cn.draravik.convert.device;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

/**
 * CF Excel 转换器
 */
public class CfConverter implements Converter<String> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return String.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public WriteCellData<?> convertToExcelData(String cf, ExcelContentProperty excelContentProperty,
                                               GlobalConfiguration globalConfiguration) throws Exception {
        // The empty default is kept for null and for any code other than exactly "1" or "2", so
        // "3" or " 1" also produce an empty cell.
        String displayValue = "";
        if (cf == null) {
            displayValue = "";
        } else if ("1".equals(cf)) {
            displayValue = "医疗版本";
        } else if ("2".equals(cf)) {
            displayValue = "非医疗版本";
        }
        // The result is always a text cell, matching the STRING type reported by
        // supportExcelTypeKey.
        return new WriteCellData<>(displayValue);
    }
}
