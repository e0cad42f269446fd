/*
 * Maps dia_record to a single auto-increment id. No other column has a field here, so no other
 * column can be set or read through this entity.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 诊断记录 (table dia_record).
 */
@Data
@TableName("dia_record")
public class DiaRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
}
