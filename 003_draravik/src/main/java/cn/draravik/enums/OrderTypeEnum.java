/*
 * Order types, each carrying a numeric code and a display name.
 */
package cn.draravik.enums;

/**
 * <订单类型枚举>
 */
public enum  OrderTypeEnum {
    /**
     * Codes do not follow declaration order: HGJ_PAY has code 2 but ordinal 4, so use getCode, not
     * ordinal(), for the stored number.
     */
    SCAN_PAY(1, "扫码付费开机"),
    COURSE_PAY(3, "课程购买"),
    MEMBER_RECHARGE(4, "会员充值"),
    ACTIVE_MEMBER(6, "开通会员"),
    HGJ_PAY(2, "好关节预约下单"),
    GOLF_SERVICE_PAY(5,"高尔夫服务项目购买"),
    PRODUCT_PAY(7,"商品购买"),
    SHOPPING_CART_PAY(8,"购物车下单"),
    ;
    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private Integer code;
    private String name;

    OrderTypeEnum(){

    }

    OrderTypeEnum(Integer code,String name){
        this.code=code;
        this.name=name;
    }
}
