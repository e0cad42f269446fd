package cn.draravik.pay.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 轻巧系列扫码开机支付参数（场景码 40000）
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ScanToPowerOnPayParam extends PayBaseRequest {

    /**
     * 设备编号
     */
    private String deviceId;
}
