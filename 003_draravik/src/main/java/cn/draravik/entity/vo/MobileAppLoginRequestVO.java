package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 登陆请求VO
 */
@Data
public class MobileAppLoginRequestVO {
    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 密码
     */
    private String plainText;

}
