/*
 * Pairs a generated id with a score. The score is an Integer rather than an int, so an unset score
 * stays null instead of defaulting to 0.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 考试分数: score per exam type (table exam_score).
 */
@Data
@TableName("exam_score")
public class ExamScore implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer score;
}
