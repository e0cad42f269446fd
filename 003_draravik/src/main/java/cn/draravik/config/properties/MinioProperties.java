/*
 * Setters let Spring Boot bind minio.endpoint, minio.access-key and minio.secret-key. None has a
 * default, so an unset one reaches the client builder as null.
 */
package cn.draravik.config.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * MinIO 配置，绑定 prefix=minio；MinioConfig 用它创建 MinioClient。
 */
@Component
@ConfigurationProperties(prefix = "minio")
public class MinioProperties {

    /**
     * Server address, handed unchanged to the builder's endpoint call.
     */
    private String endpoint;

    private String accessKey;

    private String secretKey;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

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
