/*
 * Serves the admin-account endpoints under /pc/admin/sysUser: paged listing, password change,
 * profile edit, creation and deletion of SysUser rows through SysUserService. Each mutating call
 * except creation reads the logged-in account from SecurityUtils and compares usernames with the
 * literal "admin", which acts as the superuser. That account may act on any id, while every other
 * account may act only on its own id. Passwords are stored as BCrypt hashes through the injected
 * encoder, and editSysUser clears the password field, so password changes go through editPwd.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.SysUser;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.SysUserVO2;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.SysUserService;
import cn.draravik.utils.SecurityUtils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 系统账户表 前端控制器
 * </p>
 *
 */

@RestController
@RequestMapping("/pc/admin/sysUser")
public class SysUserController  {

    @Resource
    private SysUserService sysUserService;

    @Resource
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @PostMapping("/getSysUsers")
    public Page<SysUser> getSysUser(@RequestBody UniPage<SysUser> uniPage) {
        Page<SysUser> page = uniPage.getPage();
        // Username and status conditions are added only when non-blank, while the role condition
        // is always added, so only ROLE_ADMIN rows are listed; for example, username "" and status
        // "1" yields status = '1' AND role = 'ROLE_ADMIN'.
        LambdaQueryWrapper<SysUser> queryWrapper = uniPage.buildQueryWrapper(query -> new LambdaQueryWrapper<SysUser>()
                .eq(StringUtils.isNotBlank(query.getUsername()),SysUser::getUsername,query.getUsername())
                .eq(StringUtils.isNotBlank(query.getStatus()),SysUser::getStatus, query.getStatus())
                .eq(SysUser::getRole,"ROLE_ADMIN"));
        return sysUserService.page(page, queryWrapper);
    }


    @PostMapping("/editPwd")
    public ResultData editPwd(@RequestBody SysUserVO2 sysUserVO2) {
        SysUser currentUser = SecurityUtils.getSysUser();
        SysUser user = sysUserService.getById(currentUser.getId());
        // The "admin" account skips the original-password check; any other caller must supply a
        // password whose BCrypt match against the stored hash succeeds, and this check runs before
        // the ownership check below.
        if(!currentUser.getUsername().equals("admin") &&  !bCryptPasswordEncoder.matches(sysUserVO2.getOriginalPassword(), user.getPassword())){
            throw new ServiceException("您输入的原始密码不正确！");
        }
        // A non-admin caller may change only the password of its own id, while admin may target
        // any id.
        if(!currentUser.getUsername().equals("admin") && !Objects.equals(currentUser.getId(), sysUserVO2.getId())){
            throw new ServiceException("您无权修改他人密码！");
        }
        SysUser byId = sysUserService.getById(sysUserVO2.getId());
        if (Objects.isNull(byId)){
            throw new ServiceException("用户不存在");
        }
        // The admin row itself is refused here even when admin is the caller, so admin posting its
        // own id ends in this exception.
        if(byId.getUsername().equals("admin")){
            throw new ServiceException("无权修改admin账户");
        }
        // A new entity carrying only id, new hash and update time is written instead of the loaded
        // row.
        SysUser sysUser = new SysUser();
        sysUser.setId(sysUserVO2.getId());
        sysUser.setPassword(bCryptPasswordEncoder.encode(sysUserVO2.getNewPassword()));
        sysUser.setUpdateTime(LocalDateTime.now());
        sysUserService.updateById(sysUser);
        return ResultData.success();
    }


    @PostMapping("/editSysUser")
    public ResultData editSysUser(@RequestBody SysUser sysUser) {
        SysUser user = SecurityUtils.getSysUser();
        SysUser byId = sysUserService.getById(sysUser.getId());
        if (Objects.isNull(byId)){
            throw new ServiceException("用户不存在");
        }
        // Only the admin account may edit the admin row.
        if(byId.getUsername().equals("admin") && !user.getUsername().equals("admin")){
            throw new ServiceException("无权修改admin账户");
        }
        if(!user.getUsername().equals("admin") && !Objects.equals(user.getId(), sysUser.getId())){
            throw new ServiceException("您无权修改他人账号！");
        }
        // For non-admin callers the role is nulled, so the request's role value is not passed on
        // to the update.
        if(!user.getUsername().equals("admin")){
            sysUser.setRole(null);
        }
        // The password is always cleared here, whatever the request body holds.
        sysUser.setPassword(null);
        sysUser.setUpdateTime(LocalDateTime.now());
        sysUserService.updateById(sysUser);
        return ResultData.success();
    }

    @PostMapping("/addSysUser")
    @PreAuthorize("hasRole('ADMIN')")
    public ResultData addSysUser(@RequestBody SysUser sysUser) {

        // A dept value of "admin" is replaced with null before saving.
        if("admin".equals(sysUser.getDept())){
            sysUser.setDept(null);
        }

        // Duplicate usernames are refused by looking up an existing row with the same username
        // before inserting.
        SysUser one = sysUserService.getOne(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, sysUser.getUsername()));
        if(Objects.nonNull(one)){
            throw new ServiceException(String.format("【%s】用户名已存在",one.getUsername()));
        }
        // The id from the body is discarded so the insert does not take a caller-chosen id.
        sysUser.setId(null);
        String encode = bCryptPasswordEncoder.encode(sysUser.getPassword());
        sysUser.setPassword(encode);
        // Role is forced to ROLE_ADMIN whatever was sent, which keeps new accounts visible to
        // getSysUsers.
        sysUser.setRole("ROLE_ADMIN");
        sysUser.setCreateTime(LocalDateTime.now());
        return sysUserService.save(sysUser) ? ResultData.success(): ResultData.failure();
    }

    @GetMapping("/deleteSysUser")
    public ResultData delete(@RequestParam("id") Integer id) {
        SysUser sysUser = SecurityUtils.getSysUser();
        // Deleting another id is allowed only for admin; any caller may delete its own id, and the
        // result of removeById is not checked.
        if(!sysUser.getId().equals(id)){
            if(!sysUser.getUsername().equals("admin")){
                throw new ServiceException("您无权删除他人账号！");
            }
        }
        sysUserService.removeById(id);
        return ResultData.success();
    }


}
