/*
 * Carries a code and a message; Lombok adds both an empty constructor and a (code, message)
 * constructor.
 */
package cn.draravik.entity.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 门店提现结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CashOutResponse {

    private Integer code;

    private String message;
}
