/*
 * Stores uploaded files in MinIO and hands back a public URL for them. uploadFile ensures the
 * bucket exists, names the object from the current time, six random digits and the original
 * extension, shrinks large images into a temporary file with Thumbnailator, streams the result to
 * MinIO and builds the URL from the configured domain. deleteFile removes an object by bucket and
 * stored object name.
 */
package cn.draravik.utils;

import cn.hutool.core.date.DateUtil;
import cn.draravik.config.properties.MinioProperties;
import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.exception.ServiceException;

import com.google.common.collect.ImmutableSet;

import io.minio.BucketExistsArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Set;

import javax.annotation.Resource;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class MinioUtil {

    private static final Logger log = LoggerFactory.getLogger(MinioUtil.class);

    @Resource
    private MinioProperties minioProperties;

    @Autowired
    private MinioClient minioClient;

    /** Public address the uploaded files are read from. */
    @Value("${minio.domain:https://storage.example:8000}")
    private String domain;

    /**
     * 4 MiB, i.e. 4,194,304 bytes; only png, jpg, jpeg or gif uploads strictly larger than this
     * are compressed.
     */
    private static final Long maxSize = 4 * 1024 * 1024L;

    /**
     * 创建存储桶
     */
    public void createBucket(String bucketName)
            throws IOException, InvalidKeyException, InvalidResponseException,
            InsufficientDataException, NoSuchAlgorithmException, ServerException,
            InternalException, XmlParserException, ErrorResponseException {
        // 根据bucketName查看存储桶是否存在
        boolean found = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucketName).build());
        // Checks first and creates only when missing, so repeated uploads to one bucket reuse it.
        if(!found){
            minioClient.makeBucket(MakeBucketArgs.builder()
                    .bucket(bucketName).build());
        }
    }

    /**
     * 文件上传
     */
    public MinioRespVO uploadFile(MultipartFile file, String bucketName) throws Exception {

        // Null or empty uploads return null without touching storage, so callers must check for
        // null.
        if (file == null || file.isEmpty()) {
            return null;
        }
        // 如果不为空，自动创建一个桶
        createBucket(bucketName);
        // 获取到上传文件的名字
        String originName = file.getOriginalFilename();
        // The name needs a dot; everything from the last dot on is the extension, e.g. "a.b.png"
        // gives ".png" and an object name of 14 timestamp digits, 6 random digits, then ".png".
        if (StringUtils.isBlank(originName)||!originName.contains(".")) {
            throw new ServiceException("文件格式不正确");
        }
        // 获取文件的名字(随机的文件名)  多少位都行
        String newName = RandomStringUtils.randomNumeric(6);
        // 设置存在桶中的文件名，在这里用时间来存储
        String objectName = DateUtil.format(new Date(),"yyyyMMddHHmmss") + newName + originName.substring(originName.lastIndexOf("."));

        InputStream inputStream = file.getInputStream();
        long fileSize = file.getSize();
        log.info("压缩前的图片大小为：{}", fileSize);
        String contentType = file.getContentType();

        Path tempPath = null;
        try{
            String ext = originName.substring(originName.lastIndexOf("."));
            Set<String> imageExts = ImmutableSet.of(".png", ".jpg", ".jpeg", ".gif");
            // The extension match is case-sensitive, so "photo.JPG" of any size is uploaded
            // unchanged.
            if (fileSize > maxSize && imageExts.contains(ext)) {
                tempPath = Files.createTempFile("thumb_", ext);
                log.info("临时文件路径是：{}", tempPath);

                try (OutputStream os = Files.newOutputStream(tempPath);
                     InputStream isForThumb = inputStream) { // 原来的输入流交给压缩读取，压缩结束或出错时都会关闭
                    // Fits the image inside 1024 by 1024, e.g. 4000x3000 becomes 1024x768, and
                    // writes it in the format named by the extension without its dot.
                    Thumbnails.of(isForThumb)
                            .size(1024, 1024)  // 最长边限制为1024，保持比例
                            .outputQuality(0.85) // 质量平衡
                            .outputFormat(ext.substring(1))
                            .toOutputStream(os);
                }
                // 原来的输入流已在上面关闭，换成临时文件流，交给下面的 try 关闭。
                inputStream = Files.newInputStream(tempPath);
                // The size is read again because putObject must be given the exact byte length of
                // the stream it uploads.
                fileSize = Files.size(tempPath);
                log.info("压缩后的图片大小为:{}", fileSize);
            }

            // 上传到 MinIO：压缩过时使用临时文件的流和大小
            try (InputStream uploadStream = inputStream) {
                // A part size of -1 lets the MinIO client choose it from the known object size;
                // the content type reported by the upload is sent unchanged.
                minioClient.putObject(PutObjectArgs.builder()
                        .bucket(bucketName)
                        .object(objectName)
                        .stream(uploadStream, fileSize, -1) // 关键：传处理后的大小
                        .contentType(contentType)
                        .build());
            }
        }finally {
            // Runs after the inner try has closed the upload stream, and removes the temp file
            // even when compression or upload threw.
            if(tempPath != null){
                Files.deleteIfExists(tempPath);
            }
        }


        // 给返回实体设置地址和名字
        // 去掉末尾斜杠，避免拼出 "//bucket"。
        String cleanDomain = domain.replaceAll("/+$","");
        // 拼接

        String url = String.format("%s/%s/%s", cleanDomain,bucketName, objectName);

        // fileName is the client's original name, not the stored object name; the object name that
        // deleteFile expects appears only as the last segment of the URL.
        return MinioRespVO.builder().minIoUrl(url).fileName(originName).build();
    }


    /**
     * 根据存储桶和存在桶中文件名，删除文件
     */
    public void deleteFile(String bucketName, String fileName) throws Exception{
        minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(fileName).build());
    }
}
