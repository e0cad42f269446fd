/*
 * Base payment request whose concrete JSON type Jackson picks from the sceneCode property. One
 * endpoint can therefore accept eight scene-specific subclasses, and all of them share the
 * channel, price, buyer, token and order fields declared here.
 */
package cn.draravik.pay.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Data;

/**
 * 支付传参
 */
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "sceneCode", visible = true)
@JsonSubTypes({
        // Type ids are matched as strings, so {"sceneCode":"10000"} becomes an HGJPayParam.
        // Because visible = true, the code is also copied into the sceneCode field. Under
        // Jackson's default settings, a missing or unlisted code makes deserialization fail.
        @JsonSubTypes.Type(value = ScanToPowerOnPayParam.class, name = "40000"),
        @JsonSubTypes.Type(value = RechargePayParam.class, name = "30000"),
        @JsonSubTypes.Type(value = HGJPayParam.class, name = "10000"),
        @JsonSubTypes.Type(value = CoursePayParam.class, name = "60000"),
        @JsonSubTypes.Type(value = GolfServicePayParam.class, name = "50000"),
        @JsonSubTypes.Type(value = ActiveMemberPayParam.class, name = "70000"),
        @JsonSubTypes.Type(value = ProductPayParam.class, name = "80000"),
        @JsonSubTypes.Type(value = CartPayParam.class, name = "20000")
})
public class PayBaseRequest {

    /**
     * 【必填】支付渠道 付款
     * ALIPAY	ALIPAY
     * WXPAY	WXPAY
     * WXMINIPAY WXMINIPAY
     */
    private String payChannel;

    /**
     * 【必填】场景码 用以区分业务场景 场景编号
     * 10000 合谷单支付
     * 20000 食疗管家购物车支付
     * 30000 充值食疗体验币
     * 40000 轻巧系列
     * 50000 高尔夫服务
     * 60000 课程支付
     * 70000 激活中西医会员
     * 80000 一体机的食疗商品下单
     */
    private String sceneCode;

    /**
     * 商品实际支付价格
     */
    private String actualPayPrice;
    /**
     * 商品描述
     */
    private String goodDesc;

    /**
     * 【必填】购买人的userId app端
     */
    private Integer mobileAppUserId;

    /**
     * openid
     */
    private String openid;

    /**
     * app端token
     */
    private String appToken;

    /**
     * 商户单号
     */
    private String orderId;

    private Integer step;

}
