package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 报告模板, type 为请求的 result(1 报告, 2 转接提示)
 */
@Data
public class ReportTemplateVO {

    private Integer id;

    private String text;

    private Integer type;
}
