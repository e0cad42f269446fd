/*
 * Adds an original and a new password string to SysUser, so one object carries both together with
 * the user's fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.SysUser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class SysUserVO2 extends SysUser {
    private String originalPassword;

    private String newPassword;
}
