/*
 * Maps each payment scene code to a description and to the Spring bean name of the handler that
 * processes it. getHandlerNameByCode scans the constants in declaration order and returns the
 * handler name of the first code match, which PaySceneFactory then uses as a key into its handler
 * map.
 */
package cn.draravik.pay.enums;

import cn.draravik.exception.BusinessException;

import org.apache.commons.lang3.StringUtils;

public enum PaySceneEnum {
    /**
     * 好关节预约
     */
    HGJ_PAY("10000", "好关节预约下单", "HGJPayHandler"),
    /**
     * 购物车下单支付
     */
    SHOPPING_CART_PAY("20000", "购物车下单支付", "shoppingCartPayHandler"),
    /**
     * 充值支付
     */
    RECHARGE_PAY("30000", "充值支付", "rechargePayHandler"),
    /**
     * 扫码开机支付
     */
    SCAN_TO_POWER_ON_PAY("40000", "扫码开机支付", "scanToPowerOnHandler"),
    /**
     * 高尔夫服务套餐支付
     */
    GOLF_SERVICE_PAY("50000", "高尔夫服务套餐支付", "golfServicePayHandler"),
    /**
     * 视频课程购买支付
     */
    COURSE_PAY("60000", "视频课程购买支付", "coursePayHandler"),
    /**
     * 开通会员
     */
    ACTIVE_MEMBER_PAY("70000", "开通会员", "activeMemberPayHandler"),
    /**
     * 商品购买
     */
    PRODUCT_PAY("80000", "商品购买", "productPayHandler");

    private String code;
    private String description;
    /**
     * Bean name used as the key in PaySceneFactory's handler map, so it has to equal a registered
     * handler bean's name.
     */
    private String paySceneHandlerName;

    private PaySceneEnum() {

    }

    /**
     * Leaves paySceneHandlerName null; every constant declared here uses the three-argument form
     * instead.
     */
    private PaySceneEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    private PaySceneEnum(String code, String description, String paySceneHandlerName) {
        this.code = code;
        this.description = description;
        this.paySceneHandlerName = paySceneHandlerName;
    }

    /**
     * 通过code获取handler的名称
     *
     * @param code 编号
     * @return handler名称
     */
    public static String getHandlerNameByCode(String code) {
        // A blank code fails fast with BusinessException, before any scan.
        if (StringUtils.isBlank(code)) {
            throw new BusinessException("code 不能为空");
        }
        // Example: "30000" matches RECHARGE_PAY and returns "rechargePayHandler".
        for (PaySceneEnum paySceneEnum : PaySceneEnum.values()) {
            if (code.equals(paySceneEnum.getCode())) {
                return paySceneEnum.paySceneHandlerName;
            }
        }
        // No constant matched, e.g. "90000"; unlike the blank case this is a plain
        // RuntimeException.
        throw new RuntimeException("无此类型的枚举");
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getPaySceneHandlerName() {
        return paySceneHandlerName;
    }
}
