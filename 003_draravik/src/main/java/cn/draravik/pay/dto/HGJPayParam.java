package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合谷系列支付参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class HGJPayParam extends PayBaseRequest {

    /**
     * 当场景码为40000/10000时需要在入参上送设备编号，当70000时，需要送设备：编号列表[逗号隔开id]
     */
    private String deviceId;

    /**
     * 门店编号
     */
    private Integer storeId;

    /**
     * 中医类型ID
     */
    private Integer physioId;

    /**
     * 购买的相应服务套餐ID 【40000/10000】理疗、上门的套餐id  [70000]超级会员的套餐id
     */
    private Integer comboId;
}
