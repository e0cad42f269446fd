package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 课程支付参数（场景码 60000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CoursePayParam extends PayBaseRequest {

    /**
     * 课程ID
     */
    private Integer courseId;
}
