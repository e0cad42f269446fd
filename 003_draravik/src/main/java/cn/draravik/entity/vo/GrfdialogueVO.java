/*
 * One question and answer of the golf consultation. The question may be empty, but the answer may
 * not.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 高尔夫问诊一问一答; question 为空时只判断回答是否与部位相关
 */
@Data
public class GrfdialogueVO {

    /**
     * 问题序号 2/3/4 或问题原文
     */
    private String question;

    /**
     * Enforced only where the body is validated; a blank answer fails with this message.
     */
    @NotBlank(message = "answer cannot be null")
    private String answer;
}
