package cn.draravik.pojo.vo;

import lombok.Data;

/**
 * 报告请求: result 1 取报告模板, 2 转接提示
 */
@Data
public class ReportTypeVO2 {

    private Integer result;
}
