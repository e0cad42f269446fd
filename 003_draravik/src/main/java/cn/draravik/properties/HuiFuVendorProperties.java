/*
 * Holds settings that Spring Boot binds from properties under the huifu-vendor prefix; @Component
 * makes it an injectable bean. Binding goes through the setters, and relaxed names such as
 * huifu-vendor.sys-id fill sysId. Any property left unconfigured leaves its field null.
 */
package cn.draravik.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "huifu-vendor")
@Component
public class HuiFuVendorProperties {

    // 商户号
    private String sysId;
    
    // 汇付Id
    private String huifuId;
    
    /**
     * Key text is stored exactly as configured; nothing is parsed or decoded here.
     */
    private  String publicKey;
    
    private String privateKey;
    
    /**
     * The endpoint and notify addresses are also passed through as configured strings.
     */
    private String refundApi;
    
    private String productId;

    private String notifyUrl;

    private String payApi;

    public String getSysId() {
        return sysId;
    }

    public String getHuifuId() {
        return huifuId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getRefundApi() {
        return refundApi;
    }

    public String getProductId() {
        return productId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPayApi() {
        return payApi;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public void setHuifuId(String huifuId) {
        this.huifuId = huifuId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setRefundApi(String refundApi) {
        this.refundApi = refundApi;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPayApi(String payApi) {
        this.payApi = payApi;
    }
}
