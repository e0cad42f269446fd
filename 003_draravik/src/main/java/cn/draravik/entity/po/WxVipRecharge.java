/*
 * Holds one row of wx_vip_recharge as a bean that MyBatis-Plus reads and writes field by field.
 * Each row is an order with its openid, order id, two BigDecimal amounts, an integer pay status
 * and a timestamp.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

@TableName(value = "wx_vip_recharge")
public class WxVipRecharge implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Auto-increment key filled by the database and copied back after insert; orderId is a
	 * separate text field with no uniqueness enforced here.
	 */
	@TableId(value = "id", type = IdType.AUTO)
	private Integer id;

	/** 用户openid */
	private String openid;

	/** 订单号 */
	private String orderId;

	/** 充值金额 */
	private BigDecimal rechargeAmount;

	/** 赠送金额 */
	private BigDecimal presentAmount;

	/** 支付状态 */
	private Integer payStatus;

	/** 交易时间 */
	private LocalDateTime createTime;

	public Integer getId() {
		return this.id;
	}

	public String getOpenid() {
		return this.openid;
	}

	public String getOrderId() {
		return this.orderId;
	}

	/**
	 * BigDecimal.equals counts scale, so 10.0 and 10.00 are unequal; compare amounts with
	 * compareTo, which treats them as equal.
	 */
	public BigDecimal getRechargeAmount() {
		return this.rechargeAmount;
	}

	public BigDecimal getPresentAmount() {
		return this.presentAmount;
	}

	/**
	 * A boxed Integer whose codes are not defined in this class; null means no status has been
	 * set.
	 */
	public Integer getPayStatus() {
		return this.payStatus;
	}

	public LocalDateTime getCreateTime() {
		return this.createTime;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setOpenid(final String openid) {
		this.openid = openid;
	}

	public void setOrderId(final String orderId) {
		this.orderId = orderId;
	}

	public void setRechargeAmount(final BigDecimal rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public void setPresentAmount(final BigDecimal presentAmount) {
		this.presentAmount = presentAmount;
	}

	public void setPayStatus(final Integer payStatus) {
		this.payStatus = payStatus;
	}

	public void setCreateTime(final LocalDateTime createTime) {
		this.createTime = createTime;
	}

	/**
	 * The amounts print via BigDecimal.toString, which can switch to exponent form for some
	 * scales.
	 */
	@Override
	public String toString() {
		return "WxVipRecharge(id=" + this.getId() + ", openid="
				+ this.getOpenid() + ", orderId=" + this.getOrderId()
				+ ", rechargeAmount=" + this.getRechargeAmount()
				+ ", presentAmount=" + this.getPresentAmount() + ", payStatus="
				+ this.getPayStatus() + ", createTime=" + this.getCreateTime()
				+ ")";
	}
}
