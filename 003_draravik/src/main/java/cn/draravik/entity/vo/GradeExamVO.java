/*
 * One answer to a constitution test question: the question's id and the answer text.
 */
package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 体质检测一道题的作答
 */
@Data
public class GradeExamVO {

    private Integer examId;

    private String answer;
}
