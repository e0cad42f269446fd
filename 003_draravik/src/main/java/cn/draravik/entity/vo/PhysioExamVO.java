/*
 * A constitution test question prepared for display: its options as a list, the correct answer, a
 * type and a subject.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import java.util.List;

/**
 * 体质检测题目, 选项已按 & 拆开
 */
@Data
public class PhysioExamVO {

    private Integer id;

    private String title;

    private List<String> answers;

    private String correctAnswer;

    private Integer type;

    private Integer subject;
}
