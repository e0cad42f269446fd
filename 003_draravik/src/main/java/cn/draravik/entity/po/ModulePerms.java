/*
 * Row object for the module_perms table, read and written through MyBatis-Plus. Each record ties a
 * moduleId to a platformType, a businessType and a status, and the getters and setters only read
 * and write the fields without checking them.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("module_perms")
public class ModulePerms implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so id stays null on a new
     * object until MyBatis-Plus writes the generated key back after an insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String platformType;

    private String businessType;

    private Integer moduleId;

    private String status;


    public Integer getId() {
        return id;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public String getStatus() {
        return status;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Builds the text through the getters, so unset fields print as "null".
     */
    public String toString() {
        return "ModulePerms(id=" + this.getId() + ", platformType=" + this.getPlatformType() + ", businessType=" + this.getBusinessType() + ", moduleId=" + this.getModuleId() + ", status=" + this.getStatus() + ")";
    }

}
