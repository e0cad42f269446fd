/*
 * Checks a user's stored BCrypt hash against the raw password held as the credentials of the
 * current thread's Authentication. validate needs AuthenticationContextHolder.setContext to have
 * run earlier on the same thread; with no context set, it fails with a NullPointerException
 * instead of the password error.
 */
package cn.draravik.service;

import cn.draravik.entity.po.SysUser;
import cn.draravik.exception.ServiceException;
import cn.draravik.security.context.AuthenticationContextHolder;

import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class PasswordService {


    public void validate(SysUser sysUser) {

        Authentication context = AuthenticationContextHolder.getContext();
        String rawPassword = (String) context.getCredentials();
        if (!matchPwd(sysUser, rawPassword)) {
            throw new ServiceException("密码错误！");
        }
    }

    public boolean matchPwd(SysUser sysUser, String rawPassword) {
        BCryptPasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();
        // matches takes the raw password first and the stored hash second; swapping them would
        // make every check fail.
        return bCryptPasswordEncoder.matches(rawPassword, sysUser.getPassword());
    }
}
