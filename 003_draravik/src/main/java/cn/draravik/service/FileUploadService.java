package cn.draravik.service;

import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.entity.vo.ResultData;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传专用接口
 */
public interface FileUploadService {

    /**
     * 文件上传
     * @return 对应信息
     */
    ResultData<MinioRespVO> simpleUpload(MultipartFile file, String bucketName);

}
