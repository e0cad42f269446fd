/*
 * Checks that /wx/auth, with no sign-in, answers with a redirect to the WeChat QR sign-in page
 * built from the local sys-wx values.
 */
package cn.draravik;

import org.junit.jupiter.api.Test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The WeChat web sign-in redirect, built from the sys-wx settings, with no sign-in needed.
 */
class WxAuthLoginTest extends AdminTestBase {

    @Test
    void redirectsToWeChatWithTheDeviceAsState() throws Exception {
        // The redirect is a 302; redirect_uri is URL-encoded and the deviceId travels unchanged as
        // state, before the #wechat_redirect fragment.
        mockMvc.perform(get("/wx/auth").param("deviceId", "dev-7"))
                .andExpect(status().isFound())
                .andExpect(redirectedUrl("https://open.weixin.qq.com/connect/qrconnect?appid=local-web-appid"
                        + "&redirect_uri=http%3A%2F%2F127.0.0.1%2Fwx-login&response_type=code&scope=snsapi_login&state=dev-7#wechat_redirect"));
    }
}
