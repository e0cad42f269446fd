/*
 * Maps one row of child_store_account, an account tied to a store by storeId, with an account
 * name, huifuId, bank card number, a percentage and a balance. The percentage and the balance use
 * BigDecimal, so they keep exact decimal digits. The getters and setters do no checks, and
 * toString prints every field.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>
 * 门店账户
 * </p>
 */
@TableName("child_store_account")
public class ChildStoreAccount implements Serializable {
    /**
     * Kept at 1 so that earlier serialized instances remain readable after compatible edits.
     */
    private static final long serialVersionUID=1L;
    /**
     * account_id is the key column, filled by database auto-increment on insert.
     */
    @TableId(value = "account_id", type = IdType.AUTO)
    private Integer accountId;
    private String accountName;
    private Integer storeId;
    private String huifuId;
    private String bankCardNumber;
    /**
     * percentage has no range check here, and the class does not fix whether it holds a fraction
     * or a whole number.
     */
    private BigDecimal percentage;
    /**
     * accountBalance may carry any scale; compare it with compareTo, since 10.5 and 10.50 differ
     * under equals.
     */
    private BigDecimal accountBalance;

    public Integer getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public String getHuifuId() {
        return huifuId;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public void setHuifuId(String huifuId) {
        this.huifuId = huifuId;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * Builds the text from each getter in declaration order; a new field needs to be added here by
     * hand.
     */
    @Override
    public String toString() {
        return "ChildStoreAccount(accountId=" + this.getAccountId() + ", accountName=" + this.getAccountName() + ", storeId=" + this.getStoreId() + ", huifuId=" + this.getHuifuId() + ", bankCardNumber=" + this.getBankCardNumber() + ", percentage=" + this.getPercentage() + ", accountBalance=" + this.getAccountBalance() + ")";
    }
}
