/*
 * Loads a system user for Spring Security login by username and rejects it when it is missing or
 * its status is disable. It then runs the password service check and wraps the user in a LoginUser
 * whose permission set holds its role.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.dto.LoginUser;
import cn.draravik.entity.po.SysUser;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.SysUserMapper;
import cn.draravik.service.PasswordService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * UserDetailsService 的实现类用来授权校验用户名密码
 *
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    @Resource
    private SysUserMapper sysUserMapper;

    @Resource
    private PasswordService passwordService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // 根据用户名查询用户信息
        SysUser sysUser = sysUserMapper.selectOne(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, username));
        // A missing user raises ServiceException rather than the declared
        // UsernameNotFoundException.
        if (Objects.isNull(sysUser)) {
            throw new ServiceException(String.format("用户名【%s】不存在", username));
        }
        // 用户是否禁用
        if ("disable".equals(sysUser.getStatus())) {
            throw new ServiceException("账号被禁用");
        }
        // Runs only after the existence and status checks, so it only ever sees enabled users.
        passwordService.validate(sysUser);

        return createUser(sysUser);
    }

    /**
     * The permission set holds at most one entry, the role string; e.g. role admin gives {admin},
     * while a null or blank role gives an empty set.
     */
    public UserDetails createUser(SysUser sysUser) {
        Set<String> permissions = new HashSet<>();
        if (StringUtils.isNotBlank(sysUser.getRole())) {
            permissions.add(sysUser.getRole());
        }
        return new LoginUser(sysUser.getId(), sysUser, permissions);
    }
}
