/*
 * Maps physio_schedules to its auto-increment id only. No other column has a field here, so none
 * can be reached through this entity.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 中医排课计划 (table physio_schedules).
 */
@Data
@TableName("physio_schedules")
public class PhysioSchedules implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
}
