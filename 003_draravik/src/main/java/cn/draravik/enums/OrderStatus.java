/*
 * Order states with lowercase constant names and a Chinese display label read through getValue;
 * for example, shipped gives "已发货".
 */
package cn.draravik.enums;

/**
 * <订单状态类>
 */
public enum  OrderStatus {
    paid("已支付"),
    unpaid("未支付"),
    canceled("已取消"),
    not_shipped("待发货"),
    shipped("已发货"),
    received("已收货"),
    unverified("待核销"),
    verified("已核销"),
    commented("已评价"),
    //申请退款
    request_refund("申请退款"),
    //已退款
    refunded("已退款"),
    refund_refusal("拒绝退款"),;
    public String getValue() {
        return value;
    }
    private String value;
    OrderStatus(){

    }
    OrderStatus(String value){
        this.value=value;
    }
}
