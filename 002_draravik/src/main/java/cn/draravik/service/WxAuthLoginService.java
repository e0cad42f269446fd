/*
 * Redirects the browser to the WeChat QR-code login page, filling the template with the configured
 * app id and redirect URL and the given device id as state.
 */
package cn.draravik.service;

import cn.draravik.properties.SysWxProperties;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WxAuthLoginService {

    private static final Logger log = LoggerFactory.getLogger(WxAuthLoginService.class);

    @Resource(name = "sysWxProperties")
    private SysWxProperties wxProperties;
    /**
     * ${1}, ${2} and ${3} are plain placeholders swapped in by string replacement in auth, not
     * Spring properties.
     */
    private static String authUrl = "https://open.weixin.qq.com/connect/qrconnect?" +
            "appid=${1}&redirect_uri=${2}&response_type=code&scope=snsapi_login&state=${3}#wechat_redirect";

    public void auth(HttpServletResponse response, String deviceId) throws IOException {
        log.info("deviceId={}", deviceId);

        // Encoded because it is embedded as a query parameter value; the appid and deviceId are
        // inserted as given.
        String redirectUrl = URLEncoder.encode(wxProperties.getRedirectUrl(), StandardCharsets.UTF_8.name());
        String url = authUrl.replace("${1}", wxProperties.getAppid())
                .replace("${2}", redirectUrl)
                .replace("${3}", deviceId);
        response.sendRedirect(url);
    }
}
