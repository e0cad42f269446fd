/*
 * Receives an mp4 video upload and forwards it to HuaWeiYunService. The checks run in a fixed
 * order, and each failure throws ServiceException: a non-empty file, an original filename, a
 * non-blank objName, an mp4 extension, a MIME type in VideoUploadConstants.ALLOWED_MIME_TYPES, and
 * a size of at most 500MB. The object key is objName/filename, and the URL the service returns is
 * sent back in a success ResultData.
 */
package cn.draravik.controller;

import cn.draravik.constant.VideoUploadConstants;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.HuaWeiYunService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传视频到华为obs
 */
@RestController
@RequestMapping("/pc/admin/obs")
public class HuaWeiYunController {

    private static final Logger log = LoggerFactory.getLogger(HuaWeiYunController.class);

    @Resource
    private HuaWeiYunService huaWeiYunService;

    /**
     * 上传视频
     *
     * @param file    文件
     * @param objName 对象存储目录，不能为空
     * @return 上传结果
     */
    @PostMapping("/uploadVideo")
    public ResultData uploadVideo(@RequestParam("file") MultipartFile file,
            @RequestParam("objName") String objName) {
        // 基础参数校验
        if (file == null || file.isEmpty()) {
            throw new ServiceException("上传文件不能为空！");
        }

        String originalFilename = file.getOriginalFilename();
        if (originalFilename == null) {
            throw new ServiceException("无法获取文件名!");
        }

        // 确认对象目录不为空
        if (StringUtils.isBlank(objName)) {
            throw new ServiceException("objName cannot be null");
        }

        // 提取原始文件名的扩展名
        String extension = "";
        int dotIndex = originalFilename.lastIndexOf(".");
        // Requiring dotIndex > 0 means a name with no dot, or with only a leading dot, has no
        // extension and is rejected. "Clip.MP4" yields "mp4" because the extension is lower-cased.
        if (dotIndex > 0) {
            extension = originalFilename.substring(dotIndex + 1).toLowerCase();
        }

        // 检查提取的扩展名是否为mp4
        if (!"mp4".equals(extension)) {
            throw new ServiceException("不支持的文件格式: " + extension + "，仅支持 .mp4");
        }


        // 验证内容类型
        String contentType = file.getContentType();

        if (contentType == null || !isAllowedMimeType(contentType)) {
            throw new ServiceException("文件内容类型不合法：" + contentType);
        }

        // 验证文件大小
        long maxSize = 500 * 1024 * 1024L; // 500MB
        // The limit is 524,288,000 bytes.
        if (file.getSize() > maxSize) {
            throw new ServiceException("文件大小超过最大限制500MB");
        }

        // The original filename is used unchanged, so two uploads of the same name into the same
        // objName produce the same object key.
        String objectKey = objName + "/" + originalFilename;

        // 调用服务进行上传
        String videoUrl = huaWeiYunService.uploadVideo(file, objectKey);
        ResultData resultData = new ResultData();
        resultData.setData(videoUrl);
        resultData.setCode(ResultData.SUCCESS_CODE);

        return resultData;

    }

    /**
     * Parameters after ';' are dropped and the type is lower-cased, so the allowed set needs
     * lowercase bare types for a match.
     */
    private boolean isAllowedMimeType(String contentType) {
        // 提取主类型部分（例如：从 "video/mp4; charset=UTF-8" 提取 "video/mp4"）
        String mainType = contentType.split(";")[0].trim().toLowerCase();
        return VideoUploadConstants.ALLOWED_MIME_TYPES.contains(mainType);
    }


}
