/*
 * Passes the /wx/auth request and its deviceId to WxAuthLoginService.auth, which receives the
 * servlet response and writes to it, so the handler itself returns nothing.
 */
package cn.draravik.controller;

import cn.draravik.properties.SysWxProperties;
import cn.draravik.service.SysOrderService;
import cn.draravik.service.WxAuthLoginService;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wx")
public class WxAuthLoginController {

    @Resource
    private WxAuthLoginService wxAuthLoginService;

    @Resource(name = "sysWxProperties")
    private SysWxProperties wxProperties;

    @Resource
    private SysOrderService orderService;

    /**
     * WeChat OAuth2 access-token URL template; the ${1}, ${2} and ${3} placeholders sit in the
     * appid, secret and code parameters and must be substituted before the URL is requested.
     */
    private static String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${1}&secret=${2}&code=${3}&grant_type=authorization_code";

    @GetMapping("/auth")
    public void auth(HttpServletResponse response, @RequestParam("deviceId") String deviceId) throws IOException {
        wxAuthLoginService.auth(response, deviceId);
    }

}
