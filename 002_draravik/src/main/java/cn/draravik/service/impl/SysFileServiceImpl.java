/*
 * Uploads a file to MinIO through MinioUtil, then records its URL, name, bucket and content type
 * in a SysFile row so that it can later be deleted by id. Uploads are limited to a fixed set of
 * content types, and any upload failure becomes a ServiceException.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.SysFile;
import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.SysFileMapper;
import cn.draravik.service.SysFileService;
import cn.draravik.utils.MinioUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.ImmutableSet;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SysFileServiceImpl extends ServiceImpl<SysFileMapper, SysFile> implements SysFileService {

    private static final Logger log = LoggerFactory.getLogger(SysFileServiceImpl.class);
    @Resource
    private MinioUtil minioUtil;
    @Resource
    private SysFileMapper sysFileMapper;

    /**
     * simpleUpload accepts only these five content types. The comparison is exact, so a variant
     * such as image/jpg, or a type carrying parameters, is rejected.
     */
    private static final Set<String> WHITE_SET = ImmutableSet.of(
            "image/png",
            "image/jpeg",
            "image/x-icon",
            "application/zip",
            "application/pdf"
    );

    @Override
    public ResultData<MinioRespVO> simpleUpload(MultipartFile file, String bucketName) {

        // The content type is the one declared in the multipart request, not one read from the
        // file bytes.
        if (file == null || file.getContentType() == null || !WHITE_SET.contains(file.getContentType())) {
            throw new ServiceException("不支持的文件类型");
        }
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
        String fileUrl = resp.getMinIoUrl();
        String fileName = resp.getFileName();

        SysFile sysFile = new SysFile();
        sysFile.setFileUrl(fileUrl);
        sysFile.setFileName(fileName);
        sysFile.setBucketName(bucketName);
        sysFile.setFileType(file.getContentType());
        sysFile.setCreateTime(LocalDateTime.now(Clock.systemDefaultZone()));
        // insert is expected to write the generated fileId back into sysFile; it is copied into
        // the response before the row count decides between success and failure.
        int insert = sysFileMapper.insert(sysFile);

        resp.setFileId(sysFile.getFileId());
        return insert > 0 ? ResultData.success(resp) : ResultData.failure(ResultData.FAIL_CODE, "上传失败");
    }

    @Override
    public void deleteFile(String bucketName, String fileName) throws Exception {

    }

    @Override
    public void deleteFileById(Integer fileId) throws Exception {
        // Loads the row first to get the bucket and object name. The object is deleted from MinIO
        // before the row, so if MinIO throws, the row is kept and the delete can be retried.
        SysFile sysFile = sysFileMapper.selectById(fileId);
        if (Objects.isNull(sysFile)) {
            throw new ServiceException("文件不存在");
        }
        minioUtil.deleteFile(sysFile.getBucketName(), sysFile.getFileName());
        sysFileMapper.deleteById(sysFile);
    }

}
