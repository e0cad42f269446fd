/*
 * Service contract for SysFile records. It adds a single-file upload tagged with a business type
 * that returns a ResultData wrapping MinioRespVO, and deletion either by display name with
 * business type or by record id. Both delete methods may throw any checked exception.
 */
package cn.draravik.service;

import cn.draravik.entity.po.SysFile;
import cn.draravik.entity.vo.MinioRespVO;
import cn.draravik.entity.vo.ResultData;

import com.baomidou.mybatisplus.extension.service.IService;

import org.springframework.web.multipart.MultipartFile;

public interface SysFileService extends IService<SysFile> {
    ResultData<MinioRespVO> simpleUpload(MultipartFile file, String bizType);

    void deleteFile(String displayName, String bizType) throws Exception;

    void deleteFileById(Integer id) throws Exception;
}
