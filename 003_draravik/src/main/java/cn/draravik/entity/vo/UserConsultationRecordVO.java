/*
 * Extends UserConsultationRecord with file number, clinical and treatment text, gender, age,
 * pattern and a map from integer keys to strings, with Lombok-generated accessors.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.UserConsultationRecord;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class UserConsultationRecordVO extends UserConsultationRecord {
    private static final long serialVersionUID = -3442424914500073631L;
    
    private String painAreaNo;

    private String clinicalDia;

    private String fileNo;

    /**
     * Kept as a String rather than a date type, so its format is left to whoever sets it.
     */
    private String currentTime;

    private Integer gender;

    private Integer age;

    private Integer pattern;

    private String medicalTreatment;

    private Map<Integer, String> cqs;
}
