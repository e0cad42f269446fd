/*
 * Upload and maintenance endpoints for stored files. uploadFile accepts only image suffixes, picks
 * a storage bucket from the file's declared content type and hands the file to SysFileService for
 * storage. editFile rewrites the URL prefix of every stored file record and saves them in one
 * batch update.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.SysFile;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.enums.FileType;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.SysFileService;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/pc")
public class SysFileController {

    @Resource
    private SysFileService sysFileService;

    @Value("${sys-file.old-url-prefix:http://203.0.113.10:8002/}")
    private String oldUrlPrefix;

    @Value("${sys-file.new-url-prefix:https://media.example:8000/}")
    private String newUrlPrefix;

    @PostMapping("/uploadFile")
    public ResultData uploadFile(@RequestParam("file") MultipartFile file){
        String originalFilename = file.getOriginalFilename();
        // Names with no dot are rejected here, so "photo" fails before the suffix check.
        if (StringUtils.isBlank(originalFilename) || originalFilename.lastIndexOf(".") == -1) {
            throw new ServiceException("文件格式不正确");
        }
        // The suffix starts at the last dot: "a.b.JPG" yields ".JPG", which is lowercased to
        // ".jpg" and accepted.
        String fileSuffix = originalFilename.substring(originalFilename.lastIndexOf("."));
        ImmutableSet<String> sets =ImmutableSet.of(".png", ".jpg", ".jpeg", ".ico");
        if (!sets.contains(fileSuffix.toLowerCase(Locale.ROOT))) {
            throw new ServiceException("文件格式不正确");
        }

        // The bucket follows the client-declared content type, independently of the suffix checked
        // above.
        String bucketName = FileType.getMinioBucketType(file.getContentType()).getBucketName();
        return sysFileService.simpleUpload(file, bucketName);
    }

    @PostMapping("/editFile")
    public boolean editFile() {
        List<SysFile> sysFiles = sysFileService.list();
        // String.replace swaps every occurrence of the old prefix; URLs without it are saved
        // unchanged.
        sysFiles.forEach(s -> {
            String fileUrl = s.getFileUrl();
            String replace = fileUrl.replace(oldUrlPrefix, newUrlPrefix);
            s.setFileUrl(replace);
        });
        return sysFileService.updateBatchById(sysFiles);

    }
}
