/*
 * Maps rows of the diagnosis_template table to a Lombok data object with location and acupoint
 * text.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("diagnosis_template")
public class DiagnosisTemplate {

    private Integer id;
    private String location;
    private String mainAcupoint;
    private String matchingAcupoint;

}
