package cn.draravik.service.impl;

import cn.draravik.entity.po.SysUser;
import cn.draravik.mapper.SysUserMapper;
import cn.draravik.service.SysUserService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 系统用户的服务层
 *
 */
@Service
public class SysUserServiceImpl  extends ServiceImpl<SysUserMapper, SysUser> implements SysUserService {

}
