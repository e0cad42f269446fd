/*
 * Records one payout from a store: the store id, an exact BigDecimal amount, the outHuifuId of the
 * paying side and the time the record was created.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 门店提现记录 (table cash_out_record).
 */
@Data
@TableName("cash_out_record")
public class CashOutRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer storeId;

    private BigDecimal amount;

    /**
     * 出款方汇付ID
     */
    private String outHuifuId;

    /**
     * The same pattern parses form parameters and writes JSON, and JSON output uses the GMT+8
     * zone.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;
}
