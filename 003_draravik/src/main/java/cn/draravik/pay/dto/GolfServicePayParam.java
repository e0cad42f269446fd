package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 高尔夫服务支付参数（场景码 50000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class GolfServicePayParam extends PayBaseRequest {

    /**
     * 服务项目名称，作为订单描述
     */
    private String projectName;
}
