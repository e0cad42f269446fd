/*
 * A SysUser with the issued token and the store's name and image added, for the signed-in
 * back-office user. It doubles as the login request.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.SysUser;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 后台登录请求及登录用户信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysUserVO extends SysUser {

    private String token;

    private String storeName;

    private String storeImage;
}
