package cn.draravik.entity.vo;

import cn.draravik.entity.po.Question;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 问题表 (Question)实体类
 */
@Data
public class QuestionVo extends Question {

    /**
     * 选项值
     */
    private List<Map<String, String>> optionValues;
}
