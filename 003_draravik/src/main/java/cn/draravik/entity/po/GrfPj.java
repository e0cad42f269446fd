/*
 * Holds a price keyed by a generated id. BigDecimal keeps a value such as 99.90 with its exact
 * digits and scale.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * GrfPj 价格套餐 (table grf_pj).
 */
@Data
@TableName("grf_pj")
public class GrfPj implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private BigDecimal price;
}
