/*
 * Uploads a multipart file to Huawei Cloud OBS in the fixed bucket under a "video/" prefix and
 * returns the object key that OBS reports. The access and secret keys come from
 * HuaweiyunProperties and the endpoint comes from configuration. Each call builds its own
 * ObsClient, which is closed together with the input stream when the try block exits. Both a
 * non-2xx status and an IOException surface as the same ServiceException.
 */
package cn.draravik.service;

import cn.draravik.config.properties.HuaweiyunProperties;
import cn.draravik.exception.ServiceException;

import com.obs.services.ObsClient;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class HuaWeiYunService {

    private static final Logger log = LoggerFactory.getLogger(HuaWeiYunService.class);

    @Resource
    private HuaweiyunProperties huaweiyunProperties;

    /**
     * This default endpoint is used when the huaweiyun.endpoint property is not set.
     */
    @Value("${huaweiyun.endpoint:obs.cn-south-1.myhuaweicloud.com}")
    private String endPoint;

    public static final String BUCKET_NAME = "peaktcm"; //桶名

    public String uploadVideo(MultipartFile file, String objectKey) {
        String ak = huaweiyunProperties.getAccessKey();
        String sk = huaweiyunProperties.getSecretKey();
        // 创建ObsClient实例，上传结束后与输入流一起关闭
        try (ObsClient obsClient = new ObsClient(ak, sk, endPoint);
             InputStream input = file.getInputStream()) {
            PutObjectRequest request = new PutObjectRequest();
            request.setBucketName(BUCKET_NAME);
            // For example, an objectKey of "a.mp4" is stored as "video/a.mp4".
            request.setObjectKey("video/" + objectKey);
            request.setInput(input);
            PutObjectResult result = obsClient.putObject(request);
            // Only statuses from 200 to 299 count as success, so 204 is accepted and 300 is
            // rejected.
            if (200 <= result.getStatusCode() && 300 > result.getStatusCode()) {
                log.info("objectKey={}", result.getObjectKey());
                return result.getObjectKey();
            } else {
                throw new ServiceException("视频上传失败，请稍后重试");
            }
        } catch (IOException e) {
            log.error("上传视频发生异常：", e);
            throw new ServiceException("视频上传失败，请稍后重试");
        }
    }
}
