/*
 * Spring Boot binds huaweiyun.access-key and huaweiyun.secret-key into these fields through the
 * setters. No defaults are declared, so either key stays null when its property is unset.
 */
package cn.draravik.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 华为云 OBS 访问密钥，绑定 prefix=huaweiyun。
 */
@Component
@ConfigurationProperties(prefix = "huaweiyun")
public class HuaweiyunProperties {

    /** Access Key。 */
    private String accessKey;
    /** Secret Key。 */
    private String secretKey;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
