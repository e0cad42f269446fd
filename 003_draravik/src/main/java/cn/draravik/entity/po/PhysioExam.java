/*
 * Holds one test question: a title, its options packed into one string, the correct answer, a type
 * and a subject. An answer of "A&B&C" splits on "&" into three options.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 中医体质检测题 (table physio_exam).
 */
@Data
@TableName("physio_exam")
public class PhysioExam implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String title;

    /**
     * 选项, joined by "&"
     */
    private String answer;

    private String correctAnswer;

    /**
     * 体质类型, exam_score.id
     */
    private Integer type;

    private Integer subject;
}
