/*
 * Handles mobile file requests: reading a stored file record by id, and uploading an image to
 * MinIO. The upload checks the name's extension against a fixed image list, picks a bucket from
 * the file's content type through FileType, and hands the file to FileUploadService.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.SysFile;
import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.enums.FileType;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.FileMapper;
import cn.draravik.service.FileUploadService;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 移动端-文件上传
 **/
@RestController
@RequestMapping("/mobileApp/file")
public class FileController {

    @Resource
    private FileMapper fileMapper;

    @Resource
    private FileUploadService fileUploadService;

    @GetMapping("/getById/{id}")
    public SysFile getById(@PathVariable("id") Integer id) {
        return fileMapper.selectById(id);
    }

    /**
     * 应用上传文件到minio中
     */
    @PostMapping("/uploadFile")
    public ResultData<MinioRespVO> uploadFile(@RequestParam("file") MultipartFile file) {
        String originalFilename = file.getOriginalFilename();
        // A name with no dot has no extension to check and is rejected.
        if (StringUtils.isBlank(originalFilename) || originalFilename.lastIndexOf(".") == -1) {
            throw new ServiceException("文件格式不正确");
        }
        //文件后缀
        String fileType = originalFilename.substring(originalFilename.lastIndexOf("."));
        Set<String> types = ImmutableSet.of(".png", ".jpg", ".jpeg", ".ico");
        if (!types.contains(fileType)) {
            throw new ServiceException("目前只支持上传png,jpg,jpeg,ico类型文件");
        }
        // The bucket follows the declared content type, not the extension checked above.
        String bucketName = FileType.getMinioBucketType(file.getContentType()).getBucketName();
        return fileUploadService.simpleUpload(file, bucketName);
    }


}
