/*
 * Spring Boot fills these fields through the setters from wx.* properties, with relaxed names such
 * as wx.api-url, and fills the nested Pay from wx.pay.*. apiUrl keeps its default unless it is
 * overridden, while appid, secret and every Pay field stay null when unset.
 */
package cn.draravik.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信小程序与微信支付配置，绑定 prefix=wx。
 */
@Component
@ConfigurationProperties(prefix = "wx")
public class WxProperties {

    /** 小程序 appid。 */
    private String appid;
    /** 小程序 secret。 */
    private String secret;
    /** 微信开放接口地址。 */
    private String apiUrl = "https://api.weixin.qq.com";
    /** 微信支付配置（wx.pay.*）。 */
    private Pay pay = new Pay();

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Returns the built-in WeChat open-API base address when wx.api-url is not set.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * Not null after binding, since the field starts as a new Pay, unless setPay is given null.
     */
    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public static class Pay {

        /** 微信支付接口域名。 */
        private String domain;
        /** 商户号。 */
        private String mchid;
        /** 商户证书序列号。 */
        private String serialNo;
        /** 按商户订单号查单的路径，含 {out_trade_no} 占位符。 */
        private String orderSearchUri;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getMchid() {
            return mchid;
        }

        public void setMchid(String mchid) {
            this.mchid = mchid;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        /**
         * Returned as configured; the {out_trade_no} placeholder is not filled in here, so the
         * order number has to be substituted before the path is used.
         */
        public String getOrderSearchUri() {
            return orderSearchUri;
        }

        public void setOrderSearchUri(String orderSearchUri) {
            this.orderSearchUri = orderSearchUri;
        }
    }
}
