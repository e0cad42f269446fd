package cn.draravik.service;

import cn.draravik.entity.vo.SysUserVO;

/**
 * Login by username and password, returning the logged-in user's data.
 */
public interface LoginService {

    /**
     * 使用用户名和密码登录
     *
     * @param sysUserVO 登录用户信息
     * @return SysUserVO 当前登录用户信息
     */
    SysUserVO loginByUsername(SysUserVO sysUserVO);
}
