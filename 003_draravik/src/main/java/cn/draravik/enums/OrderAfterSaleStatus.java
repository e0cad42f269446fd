/*
 * After-sale states, each pairing an integer key with a display label; getValueByKey turns a
 * stored key back into its label.
 */
package cn.draravik.enums;

/**
 * @description 售后状态
 */
public enum OrderAfterSaleStatus {
    //无售后
    NO_AFTER_SALE(0, "无售后"),
    //仅退款申请
    ONLY_TUI_KUAN(1, "仅退款申请"),
    //退货退款申请
    TUI_HUO_TUI_KUAN(2, "退货退款申请"),
    //商家同意退款
    AGREE_TUI_KUAN(3,"商家同意退款"),
    //商家拒绝退款
    REJECT_TUI_KUAN(4,"商家拒绝退款"),
    //退款成功
    TUI_KUAN_SUCCESS(5, "退款成功"),
    //退货退款成功
    TUI_HUO_TUI_KUAN_SUCCESS(6, "退货退款成功"),
    //售后关闭
    AFTER_SALE_CLOSED(7, "售后关闭"),;

    private Integer key;

    private String value;

    OrderAfterSaleStatus(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * [根据key取value]
     */
    public static String getValueByKey(Integer key){
        // Linear search over all constants. Keys 0 to 7 are distinct, so at most one matches: key
        // 3 gives "商家同意退款". An unknown or null key finds no match and returns null.
        OrderAfterSaleStatus[] orderAfterSaleStatuses = OrderAfterSaleStatus.values();
        for (OrderAfterSaleStatus orderAfterSaleStatus : orderAfterSaleStatuses) {
            if(orderAfterSaleStatus.getKey().equals(key)){
                return orderAfterSaleStatus.getValue();
            }
        }
        return null;
    }



    public Integer getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
