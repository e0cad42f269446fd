/*
 * A MobileAppUser with the sign-in token added for the login reply, and a keyword for back-office
 * list searches. Only accessors are generated.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.MobileAppUser;
import lombok.Getter;
import lombok.Setter;

/**
 * 手机端用户: 登录返回带 token, 后台列表查询带 keyword
 */
@Getter
@Setter
public class MobileAppUserVO extends MobileAppUser {

    private static final long serialVersionUID = 1L;

    private String token;

    /**
     * 手机号或昵称
     */
    private String keyword;
}
