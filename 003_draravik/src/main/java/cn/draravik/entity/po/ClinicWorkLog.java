/*
 * Holds a work-log row with a name, a phone number and a creation date.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

/**
 * 诊所工作日志 (table clinic_work_log).
 */
@Data
@TableName("clinic_work_log")
public class ClinicWorkLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String name;

    private String phoneNumber;

    /**
     * This is a LocalDate with a yyyy-MM-dd pattern, so createTime keeps no time of day despite
     * its name. The same form is used for request parameters and for JSON.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate createTime;
}
