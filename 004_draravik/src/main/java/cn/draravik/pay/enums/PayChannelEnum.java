/*
 * Pay channels, each mapped to the HuiFu trade type sent for it. The constant names match the
 * payment bean names WECHAT and ALIPAY.
 */
package cn.draravik.pay.enums;

/**
 * 支付渠道及其汇付交易类型
 */
public enum PayChannelEnum {
    /**
     * 微信小程序支付
     */
    WECHAT("T_MINIAPP"),
    /**
     * 支付宝正扫
     */
    ALIPAY("A_NATIVE");

    private final String tradeType;

    PayChannelEnum(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeType() {
        return tradeType;
    }
}
