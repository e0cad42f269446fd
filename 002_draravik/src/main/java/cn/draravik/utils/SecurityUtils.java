/*
 * Static helpers that read the current user from Spring Security's thread-bound context.
 * getLoginUser casts the principal to LoginUser and returns null on any failure, such as an absent
 * authentication or a principal of another type; getSysUser turns that null into a
 * ServiceException with code 401.
 */
package cn.draravik.utils;

import cn.draravik.entity.dto.LoginUser;
import cn.draravik.entity.po.SysUser;
import cn.draravik.exception.ServiceException;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtils {

    private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);

    /** 获取用户 */
    public static LoginUser getLoginUser() {
        try {
            // 调用getAuthentication方法获取认证信息，并从中获取用户主体作为LoginUser对象返回
            return (LoginUser) getAuthentication().getPrincipal();
        }
        catch (Exception e) {
            e.printStackTrace();
            // 当获取用户信息异常时，打印错误信息并返回null
            log.info("获取用户信息异常");
            return null;
        }
    }

    public static SysUser getSysUser(){
        LoginUser loginUser = getLoginUser();
        // Callers of getSysUser therefore get the login user's SysUser or this exception, never a
        // null LoginUser.
        if(Objects.isNull(loginUser)){
            throw new ServiceException(401,"登录已过期");
        }
        return loginUser.getSysUser();
    }

    /** 获取Authentication */
    public static Authentication getAuthentication() {
        // 从SecurityContextHolder的上下文环境中获取认证信息
        return SecurityContextHolder.getContext().getAuthentication();
    }
}
