/*
 * Validates the uploaded file's content type, stores the file in MinIO through MinioUtil, and
 * records a SysFile row with its URL, name, bucket, type and creation time. The order matters: the
 * upload must succeed before the row is written, and the row must be inserted before its generated
 * id can be copied into the MinioRespVO. The result is success when the insert affected at least
 * one row and failure otherwise.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.SysFile;
import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.SysFileCommonMapper;
import cn.draravik.service.FileUploadService;
import cn.draravik.utils.MinioUtil;

import com.google.common.collect.ImmutableSet;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileUploadServiceImpl implements FileUploadService {

    @Resource
    private MinioUtil minioUtil;

    @Resource
    private SysFileCommonMapper sysFileCommonMapper;

    /**
     * Types are matched exactly against the client-reported content type string, so "image/gif" or
     * a null type is rejected.
     */
    private static final Set<String> WHITE_SET = ImmutableSet.of(
            //图片类型、zip、pdf（"image/jpg" 与 "image/vnd.microsoft.icon" 是 jpg、ico 图片的另一种写法）
            "image/png", "image/jpeg", "image/jpg", "image/x-icon", "image/vnd.microsoft.icon","application/zip","application/pdf");

    @Override
    public ResultData<MinioRespVO> simpleUpload(MultipartFile file, String bucketName) {
        // The check runs before any upload, so a rejected file never reaches storage.
        if (!WHITE_SET.contains(file.getContentType())) {
            throw new ServiceException("不支持的文件类型");
        }
        // 执行上传操作
        MinioRespVO resp = null;
        try {
            resp = minioUtil.uploadFile(file, bucketName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("文件上传异常");
        }
        if (Objects.isNull(resp)) {
            throw new ServiceException("文件上传失败");
        }
        // 获取 minIO 生成的 文件名称，以及 地址
        String fileUrl = resp.getMinIoUrl();
        String fileName = resp.getFileName();
        // 封装一条文件数据
        SysFile sysFile = new SysFile();
        sysFile.setFileUrl(fileUrl);
        sysFile.setFileName(fileName);
        sysFile.setBucketName(bucketName);
        sysFile.setFileType(file.getContentType());
        sysFile.setCreateTime(LocalDateTime.now(Clock.systemDefaultZone()));
        // 将上传的文件数据保存到数据库，自增的id回填到实体中
        int insert = sysFileCommonMapper.insert(sysFile);
        // The id is read only after insert; reading it earlier would give no generated id.
        resp.setFileId(sysFile.getFileId());
        // An insert count of 0 returns FAIL_CODE with "上传失败" instead of throwing.
        return insert > 0 ? ResultData.success(resp) : ResultData.failure(ResultData.FAIL_CODE, "上传失败");
    }
}
