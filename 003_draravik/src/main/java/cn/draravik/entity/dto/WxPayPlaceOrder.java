/*
 * Holds the fields of a WeChat Pay place-order request, with nested Amount and Payer objects, and
 * turns the whole tree into JSON through fastjson2 in toString. No field is checked, and fastjson2
 * by default leaves null fields out of its output, so an unset field simply does not appear.
 */
package cn.draravik.entity.dto;

import com.alibaba.fastjson2.JSON;

public class WxPayPlaceOrder {
    private String appid; // APPID
    private String mchid; // MCHID
    private String description; // 商品描述
    private String out_trade_no; // 商户订单号
    private String time_expire; // 交易结束时间
    private String notify_url; // 通知地址
    private Amount amount;
    private Payer payer;

    /**
     * Amount is written under the amount key; total has no default, while currency starts as CNY
     * and stays in the output unless it is set to null.
     */
    public static class Amount{
        private Integer total;
        private String currency = "CNY";

        public Integer getTotal() { return total; }
        public String getCurrency() { return currency; }
        public void setTotal(Integer total) { this.total = total; }
        public void setCurrency(String currency) { this.currency = currency; }
    }
    /**
     * Payer carries only the openid, and the whole payer object is left out of the JSON while
     * payer is null.
     */
    public static class Payer{
        private String openid;

        public String getOpenid() { return openid; }
        public void setOpenid(String openid) { this.openid = openid; }
    }

    /**
     * Serializes this object and its nested Amount and Payer through their getters, so renaming a
     * getter changes the JSON key.
     */
    @Override
    public String toString() { return JSON.toJSONString(this); }
    public String getAppid() { return appid; }
    public String getMchid() { return mchid; }
    public String getDescription() { return description; }
    public String getOut_trade_no() { return out_trade_no; }
    public String getTime_expire() { return time_expire; }
    public String getNotify_url() { return notify_url; }
    public Amount getAmount() { return amount; }
    public Payer getPayer() { return payer; }
    public void setAppid(String appid) { this.appid = appid; }
    public void setMchid(String mchid) { this.mchid = mchid; }
    public void setDescription(String description) { this.description = description; }
    public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
    public void setTime_expire(String time_expire) { this.time_expire = time_expire; }
    public void setNotify_url(String notify_url) { this.notify_url = notify_url; }
    public void setAmount(Amount amount) { this.amount = amount; }
    public void setPayer(Payer payer) { this.payer = payer; }
}
