/*
 * MyBatis-Plus row of the sys_user table, for back-office and store accounts. Lombok generates the
 * accessors, equals, hashCode and a toString that leaves out the password hash.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.ToString;

/**
 * 后台及门店用户 (table sys_user).
 */
@Data
@TableName("sys_user")
public class SysUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this id on insert by auto-increment, so leave it null when inserting.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String username;

    /**
     * BCrypt hash
     */
    @ToString.Exclude
    private String password;

    /**
     * ROLE_ADMIN for admins
     */
    private String role;

    /**
     * disable blocks login
     */
    private String status;

    private String dept;

    private String avatar;

    /**
     * Set for store accounts
     */
    private Integer storeId;

    /**
     * Form and query parameters must use this pattern to bind. JSON output uses the same pattern
     * at GMT+8.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;

    /**
     * Binds and serializes the same way as createTime.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime updateTime;
}
