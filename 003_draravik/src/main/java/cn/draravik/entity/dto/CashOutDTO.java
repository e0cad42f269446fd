/*
 * Names the store to pay out from and the amount, which is sent as text.
 */
package cn.draravik.entity.dto;

import lombok.Data;

/**
 * 门店提现请求
 */
@Data
public class CashOutDTO {

    private Integer storeId;

    /**
     * 提现金额(元), 截断到两位小数
     */
    private String amount;
}
