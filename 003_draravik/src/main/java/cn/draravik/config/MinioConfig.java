/*
 * Builds one MinioClient bean from the endpoint, access key and secret key held in
 * MinioProperties, which Spring passes in as the method argument.
 */
package cn.draravik.config;

import cn.draravik.config.properties.MinioProperties;

import io.minio.MinioClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The MinioClient that MinioUtil uploads through.
 */
@Configuration
public class MinioConfig {

    @Bean
    public MinioClient minioClient(MinioProperties minioProperties) {
        return MinioClient.builder()
                .endpoint(minioProperties.getEndpoint())
                .credentials(minioProperties.getAccessKey(), minioProperties.getSecretKey())
                .build();
    }
}
