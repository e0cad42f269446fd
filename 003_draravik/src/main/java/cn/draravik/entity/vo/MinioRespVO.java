/*
 * Describes a stored file by id, name, MinIO URL and nginx URL; Lombok adds a builder and both
 * constructors.
 */
package cn.draravik.entity.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MinioRespVO {
    private Integer fileId;
    private String minIoUrl;
    private String nginxUrl;
    private String fileName;
}
