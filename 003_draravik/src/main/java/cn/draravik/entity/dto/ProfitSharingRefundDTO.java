/*
 * Extends the refund request with profit-sharing detail. acct_split_bunch wraps a list of
 * per-account entries, and each entry gives an amount, an account id and a part-loan amount as
 * strings. The snake_case names match the inherited fields so the entire request serializes with
 * consistent keys.
 */
package cn.draravik.entity.dto;

import java.util.List;

public class ProfitSharingRefundDTO extends RefundDTO{
    private AcctSplitBunch acct_split_bunch;

    public AcctSplitBunch getAcct_split_bunch() {
        return acct_split_bunch;
    }

    public void setAcct_split_bunch(AcctSplitBunch acct_split_bunch) {
        this.acct_split_bunch = acct_split_bunch;
    }

    /**
     * The extra wrapper level means the list sits under acct_split_bunch.acct_infos rather than
     * directly on the request.
     */
    public static class AcctSplitBunch {
        private List<AcctInfos> acct_infos;

        public List<AcctInfos> getAcct_infos() {
            return acct_infos;
        }

        public void setAcct_infos(List<AcctInfos> acct_infos) {
            this.acct_infos = acct_infos;
        }

        public static class AcctInfos {
            /**
             * The amounts are strings, so nothing here checks that the split amounts add up to the
             * order amount.
             */
            private String div_amt;
            private String huifu_id;
            private String part_loan_amt;

            public String getDiv_amt() {
                return div_amt;
            }

            public String getHuifu_id() {
                return huifu_id;
            }

            public String getPart_loan_amt() {
                return part_loan_amt;
            }

            public void setDiv_amt(String div_amt) {
                this.div_amt = div_amt;
            }

            public void setHuifu_id(String huifu_id) {
                this.huifu_id = huifu_id;
            }

            public void setPart_loan_amt(String part_loan_amt) {
                this.part_loan_amt = part_loan_amt;
            }
        }
    }
}
