/*
 * Returns the app's module list, choosing the modules by the caller's user type. The token header
 * is read and resolved to a user through MobileAppSecurityUtil. That user's type goes to
 * AppletModuleMapper.getModule along with the fixed first argument "app". A missing token, an
 * unresolved user or a blank type each fall back to type "C", so anonymous callers still get a
 * list.
 */
package cn.draravik.controller;

import cn.draravik.MobileAppConstant;
import cn.draravik.entity.po.AppletModule;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.mapper.AppletModuleMapper;
import cn.draravik.utils.MobileAppSecurityUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description:模块权限功能配置
 **/
@RestController
@RequestMapping("/mobileApp/module")
public class AppModuleController
{
    @Resource
    private AppletModuleMapper appletModuleMapper;
    /**
     * 获取对应模块
     * @return
     */
    @GetMapping("/getModule")
    public List<AppletModule> getModule(HttpServletRequest request){
        String token = request.getHeader(MobileAppConstant.REQUEST_TOKEN_HEADER);
        if (StringUtils.isBlank(token)){
            return appletModuleMapper.getModule("app","C");
        }
        // Resolves the user from the raw token string rather than from the request; a null result
        // is served exactly like a caller with no token.
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(token);
        if (Objects.isNull(currentUser)){
            return appletModuleMapper.getModule("app","C");
        }
        String userType = currentUser.getUserType();
        if (StringUtils.isBlank(userType)){
            userType="C";
        }
        return  appletModuleMapper.getModule("app",userType);
    }
}
