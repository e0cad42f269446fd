/*
 * Stores a dictionary entry keyed by dictCode and grouped by dictType, with a value, an image for
 * PC display and a status.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 字典 (table sys_dict).
 */
@Data
@TableName("sys_dict")
public class SysDict implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "dict_code", type = IdType.AUTO)
    private Integer dictCode;

    private String dictType;

    private String dictValue;

    private String pcDisplayImage;

    private String status;
}
