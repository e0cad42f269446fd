/*
 * Spring Boot binds configuration keys under the hf prefix onto these fields through the setters
 * at startup, using relaxed binding so hf.pay-api and hf.payApi both reach payApi. Other beans
 * then read the values through the getters. As a @Component there is one shared instance, and any
 * key missing from configuration leaves its field null, so readers should expect null for unset
 * values.
 */
package cn.draravik.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 汇付天下支付相关配置属性。
 *
 * <p>通过 prefix=hf 绑定配置文件中的参数，集中管理。
 */
@Component
@ConfigurationProperties(prefix = "hf")
public class HfProperties {

    /** 汇付唯一标识。 */
    private String huifuId;
    /** 下单支付接口地址。 */
    private String payApi;
    /** 退款接口地址。 */
    private String refundApi;
    /** 公钥。 */
    private String publicKey;
    /** 私钥。 */
    private String privateKey;
    /** 支付异步通知回调地址。 */
    private String notifyUrl;

    /** 汇付产品唯一标识。 */
    private String productId;
    /** 小程序配置回调地址。 */
    private String configureAppletCallbackUrl;

    /**
     * 获取汇付唯一标识。
     */
    public String getHuifuId() {
        return huifuId;
    }

    /**
     * 获取支付下单接口地址。
     */
    public String getPayApi() {
        return payApi;
    }

    public String getRefundApi() {
        return refundApi;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the key text exactly as configured; no decoding, trimming or format check happens
     * here.
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getConfigureAppletCallbackUrl() {
        return configureAppletCallbackUrl;
    }

    /**
     * These setters exist so the property binder can inject values; calling one at runtime changes
     * the value seen by every bean that holds this shared instance.
     */
    public void setHuifuId(String huifuId) {
        this.huifuId = huifuId;
    }

    public void setPayApi(String payApi) {
        this.payApi = payApi;
    }

    public void setRefundApi(String refundApi) {
        this.refundApi = refundApi;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setConfigureAppletCallbackUrl(String configureAppletCallbackUrl) {
        this.configureAppletCallbackUrl = configureAppletCallbackUrl;
    }
}
