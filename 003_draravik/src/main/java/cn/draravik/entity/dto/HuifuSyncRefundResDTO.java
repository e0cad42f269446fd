/*
 * Holds a synchronous refund response, with the result fields wrapped inside a single data object.
 * The nested class's field names use snake_case, so Gson's default field naming matches them to
 * keys of that form without annotations. toString serializes the whole object back to JSON for
 * logging or inspection.
 */
package cn.draravik.entity.dto;

import com.google.gson.Gson;

public class HuifuSyncRefundResDTO {

    private RefundResData data;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public RefundResData getData() {
        return data;
    }

    public void setData(RefundResData data) {
        this.data = data;
    }

    /**
     * Every field is kept as a String, including the amount and the finish time, so callers must
     * parse them themselves.
     */
    public static class RefundResData {
        private String resp_code;
        private String resp_desc;
        private String product_id;
        private String huifu_id;
        private String req_date;
        private String req_seq_id;
        /**
         * trans_stat and resp_code are separate fields, so a caller checking the outcome must read
         * the one it needs.
         */
        private String trans_stat;
        private String trans_finish_time;
        private String ord_amt;

        public String getResp_code() {
            return resp_code;
        }

        public String getResp_desc() {
            return resp_desc;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getHuifu_id() {
            return huifu_id;
        }

        public String getReq_date() {
            return req_date;
        }

        public String getReq_seq_id() {
            return req_seq_id;
        }

        public String getTrans_stat() {
            return trans_stat;
        }

        public String getTrans_finish_time() {
            return trans_finish_time;
        }

        public String getOrd_amt() {
            return ord_amt;
        }

        public void setResp_code(String resp_code) {
            this.resp_code = resp_code;
        }

        public void setResp_desc(String resp_desc) {
            this.resp_desc = resp_desc;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setHuifu_id(String huifu_id) {
            this.huifu_id = huifu_id;
        }

        public void setReq_date(String req_date) {
            this.req_date = req_date;
        }

        public void setReq_seq_id(String req_seq_id) {
            this.req_seq_id = req_seq_id;
        }

        public void setTrans_stat(String trans_stat) {
            this.trans_stat = trans_stat;
        }

        public void setTrans_finish_time(String trans_finish_time) {
            this.trans_finish_time = trans_finish_time;
        }

        public void setOrd_amt(String ord_amt) {
            this.ord_amt = ord_amt;
        }
    }
}
