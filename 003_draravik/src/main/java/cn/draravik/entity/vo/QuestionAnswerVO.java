package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 一问一答, 交给 AI 判断是否相干
 */
@Data
public class QuestionAnswerVO {

    private String question;

    private String answer;
}
