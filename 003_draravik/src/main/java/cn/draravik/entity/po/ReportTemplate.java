/*
 * Holds a report template's text with create and update times, keyed by an id that is never
 * generated.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 报告模板; ids are given by the caller (table report_template).
 */
@Data
@TableName("report_template")
public class ReportTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With IdType.INPUT, MyBatis-Plus sends the id as it is held, so the id has to be set before
     * insert, and reusing an existing id fails on the primary key.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Integer id;

    private String text;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;

    /**
     * There is no fill strategy, so updateTime changes only when the writer sets it.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime updateTime;
}
