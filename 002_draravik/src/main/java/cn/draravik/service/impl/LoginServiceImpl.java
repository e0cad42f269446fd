/*
 * Logs a user in by username and password: it validates input, authenticates through Spring
 * Security's AuthenticationManager, turns the resulting LoginUser into a token via TokenService,
 * and fills the same SysUserVO with the token, profile fields and, through StoreService, the store
 * name and image. Authentication failures are converted into ServiceException messages.
 */
package cn.draravik.service.impl;

import cn.draravik.constants.Constants;
import cn.draravik.entity.dto.LoginUser;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.vo.SysUserVO;
import cn.draravik.exception.ServiceException;
import cn.draravik.security.context.AuthenticationContextHolder;
import cn.draravik.service.LoginService;
import cn.draravik.service.StoreService;
import cn.draravik.service.TokenService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class LoginServiceImpl implements LoginService {
    @Resource
    private AuthenticationManager authenticationManager;
    @Resource
    private TokenService tokenService;
    @Resource
    private StoreService storeService;

    @Override
    public SysUserVO loginByUsername(SysUserVO sysUserVO) {
        // 参数校验
        loginParamsCheck(sysUserVO);
        // 通过authenticationManager进行认证
        Authentication authentication = null;
        try {
            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = new UsernamePasswordAuthenticationToken(sysUserVO.getUsername(), sysUserVO.getPassword());
            // Published in AuthenticationContextHolder while authenticate runs, and cleared in the
            // finally block so the thread does not keep it after this call.
            AuthenticationContextHolder.setContext(usernamePasswordAuthenticationToken);
            authentication = authenticationManager.authenticate(usernamePasswordAuthenticationToken);
        } catch (Exception e) {
            // A wrong password gives a fixed message; unknown-user and internal authentication
            // errors pass on their own messages; a ServiceException raised during authentication
            // is rethrown unchanged; anything else is printed and reported as a generic
            // authentication error.
            if (e instanceof BadCredentialsException) {
                throw new ServiceException("username password not match");
            } else if (e instanceof UsernameNotFoundException) {
                throw new ServiceException(e.getMessage());
            } else if (e instanceof InternalAuthenticationServiceException) {
                throw new ServiceException(e.getMessage());
            } else if (e instanceof ServiceException) {
                throw e;
            }
            e.printStackTrace();
            throw new ServiceException("认证异常");
        } finally {
            AuthenticationContextHolder.removeContext();
        }

        // Relies on the authentication provider putting a LoginUser in the principal; any other
        // type fails this cast with ClassCastException.
        LoginUser loginUser = (LoginUser) authentication.getPrincipal();
        // 生成token
        String token = tokenService.createToken(loginUser);
        sysUserVO.setToken(token);
        sysUserVO.setRole(loginUser.getSysUser().getRole());
        sysUserVO.setId(loginUser.getSysUser().getId());
        sysUserVO.setStatus(loginUser.getSysUser().getStatus());
        sysUserVO.setStoreId(loginUser.getSysUser().getStoreId());
        sysUserVO.setAvatar(loginUser.getSysUser().getAvatar());
        // Store name and image are filled only for users bound to a store that still exists.
        if (loginUser.getSysUser().getStoreId()!=null) {
            JkStore jkStore = storeService.getById(loginUser.getSysUser().getStoreId());
            if (jkStore != null) {
                sysUserVO.setStoreName(jkStore.getStoreName());
                sysUserVO.setStoreImage(jkStore.getStoreImage());
            }
        }
        sysUserVO.setCreateTime(loginUser.getSysUser().getCreateTime());

        return sysUserVO;
    }

    /**
     * The blank check runs first, so the length check never sees a null username; a name longer
     * than Constants.MAX_USERNAME_LENGTH is rejected before authentication is tried.
     */
    protected void loginParamsCheck(SysUserVO sysUserVO) {
        if (StringUtils.isBlank(sysUserVO.getUsername()) || StringUtils.isBlank(sysUserVO.getPassword())) {
            throw new ServiceException("请输入用户名和密码");
        }
        if (sysUserVO.getUsername().length() > Constants.MAX_USERNAME_LENGTH) {
            throw new ServiceException("用户名过长");
        }
    }
}
