/*
 * Maps appointment_config to nothing but its auto-increment key. After an insert, MyBatis-Plus
 * writes the database-generated value back into id.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 预约配置信息 (table appointment_config).
 */
@Data
@TableName("appointment_config")
public class AppointmentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
}
