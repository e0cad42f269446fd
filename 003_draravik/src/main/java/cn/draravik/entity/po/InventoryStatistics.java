/*
 * Holds one stock line: a type code, a product name, in-stock, outbound and remaining quantities,
 * and a date.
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
 * 库存统计 (table inventory_statistics).
 */
@Data
@TableName("inventory_statistics")
public class InventoryStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 库存类型
     */
    private Integer type;

    private String productName;

    /**
     * remainingQuantity is not derived here, so a row with 100 in stock and 30 outbound holds 70
     * only if the writer stores it.
     */
    private Integer quantityInStock;

    private Integer outboundQuantity;

    private Integer remainingQuantity;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate createTime;
}
