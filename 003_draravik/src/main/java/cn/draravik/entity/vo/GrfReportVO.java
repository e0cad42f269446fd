/*
 * Golf consultation in both directions. The request carries four answers. The reply carries the AI
 * report with the client's name, gender, age, phone, golfing years and weekly frequency.
 */
package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 高尔夫问诊: 请求带四个回答, 返回带客户信息和 AI 报告
 */
@Data
public class GrfReportVO {

    private String answer1;

    private String answer2;

    private String answer3;

    private String answer4;

    private String report;

    private String name;

    /**
     * 男 / 女
     */
    private String gender;

    private Integer age;

    private String phoneNumber;

    private Integer golfingAge;

    private Integer weekFrequency;
}
