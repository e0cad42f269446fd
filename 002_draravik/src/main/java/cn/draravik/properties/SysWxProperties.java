package cn.draravik.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * WeChat web sign-in (open platform website app), bound from prefix=sys-wx.
 */
@Data
@Component
@ConfigurationProperties(prefix = "sys-wx")
public class SysWxProperties {

    private String appid;

    /** Where WeChat sends the browser back with the code. */
    private String redirectUrl;
}
