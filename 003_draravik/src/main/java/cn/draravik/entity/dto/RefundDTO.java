/*
 * Holds a refund request's parameters as snake_case strings: one date and sequence-id pair
 * prefixed req_ and one prefixed org_, plus an account id, an amount and a notify URL. Only plain
 * getters and setters exist, with no validation. ProfitSharingRefundDTO extends this class to add
 * split details.
 */
package cn.draravik.entity.dto;

public class RefundDTO {

    private String req_date;
    private String req_seq_id;
    private String huifu_id;
    /**
     * The amount is a String, so its formatting is entirely up to the caller that sets it.
     */
    private String ord_amt;
    private String org_req_date;
    private String org_req_seq_id;
    private String notify_url;

    public String getReq_date() {
        return req_date;
    }

    public String getReq_seq_id() {
        return req_seq_id;
    }

    public String getHuifu_id() {
        return huifu_id;
    }

    public String getOrd_amt() {
        return ord_amt;
    }

    public String getOrg_req_date() {
        return org_req_date;
    }

    public String getOrg_req_seq_id() {
        return org_req_seq_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setReq_date(String req_date) {
        this.req_date = req_date;
    }

    public void setReq_seq_id(String req_seq_id) {
        this.req_seq_id = req_seq_id;
    }

    public void setHuifu_id(String huifu_id) {
        this.huifu_id = huifu_id;
    }

    public void setOrd_amt(String ord_amt) {
        this.ord_amt = ord_amt;
    }

    public void setOrg_req_date(String org_req_date) {
        this.org_req_date = org_req_date;
    }

    public void setOrg_req_seq_id(String org_req_seq_id) {
        this.org_req_seq_id = org_req_seq_id;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
