package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 病情严重程度判断: id 6 为病程时间, 8 为疼痛程度
 */
@Data
public class SeverityVO {

    private Integer id;

    private String answer;
}
