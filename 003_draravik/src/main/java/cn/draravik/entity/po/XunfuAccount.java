/*
 * Describes one merchant account row of xunfu_account, keyed by acctNo, covering the holder,
 * identity document, bank account, licence and address codes. Most fields carry @NotBlank, so a
 * Bean Validation pass over an instance reports each required field that is null, empty or only
 * whitespace, using the message text given on it. The check runs only when a validator is invoked,
 * not on set or save. Only mobile, compNm and reservedPhone may be left blank. There is no
 * toString override, so printing an instance shows the class name and identity hash.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * 聚合支付 商户账户信息
 */
@TableName(value = "xunfu_account")
public class XunfuAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键 */
	@TableId(value = "acct_no")
	@NotBlank(message="acctNo cannot be empty")
	private String acctNo;

	/** 认证类型 */
	@NotBlank(message="userType cannot be empty")
	private String userType;

	/** 开户人姓名 */
	@NotBlank(message="userName cannot be empty")
	private String userName;

	/** 手机号码 */
	private String mobile;

	/** 商户名称 */
	private String compNm;

	/** 法人身份证件类型 */
	@NotBlank(message="legalCertType cannot be empty")
	private String legalCertType;

	/** 开户人证件号码 */
	@NotBlank(message="userCardNo cannot be empty")
	private String userCardNo;

	/** 开户人证件开始日期 */
	@NotBlank(message="userCardStartDate cannot be empty")
	private String userCardStartDate;

	/** 开户人证件结束日期 */
	@NotBlank(message="userCardEndDate cannot be empty")
	private String userCardEndDate;

	/** 账号户名 */
	@NotBlank(message="acctNm cannot be empty")
	private String acctNm;

	/** 账户类型 */
	@NotBlank(message="acctType cannot be empty")
	private String acctType;

	/** 银行账号 */
	@NotBlank(message="bankCardNo cannot be empty")
	private String bankCardNo;

	/** 银行账户联行号 */
	@NotBlank(message="acctBankNo cannot be empty")
	private String acctBankNo;

	/** 账户支行联行号 */
	@NotBlank(message="accZbankNo cannot be empty")
	private String accZbankNo;

	/** 账户支行银行名称 */
	@NotBlank(message="accZbankNm cannot be empty")
	private String accZbankNm;

	/** 账户支行银行编码 */
	@NotBlank(message="accZbankCode cannot be empty")
	private String accZbankCode;

	/** 预留手机 */
	private String reservedPhone;

	/** 营业执照号码 */
	@NotBlank(message="licNo cannot be empty")
	private String licNo;

	/** 营业执照开始日期 */
	@NotBlank(message="licStartDate cannot be empty")
	private String licStartDate;

	/** 营业执照结束日期 */
	@NotBlank(message="licEndDate cannot be empty")
	private String licEndDate;

	/** 经营场所编码 */
	@NotBlank(message="businessAdressCode cannot be empty")
	private String businessAdressCode;

	/** 经营场所 */
	@NotBlank(message="businessAdress cannot be empty")
	private String businessAdress;

	/** 注册地址编码 */
	@NotBlank(message="regAddressCode cannot be empty")
	private String regAddressCode;

	/** 注册地址 */
	@NotBlank(message="regAddress cannot be empty")
	private String regAddress;

	/** 所属行业 */
	@NotBlank(message="businessMcc cannot be empty")
	private String businessMcc;

	public String getAcctNo() {
		return this.acctNo;
	}

	public String getUserType() {
		return this.userType;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * mobile, compNm and reservedPhone have no constraint, so they can still be null after
	 * validation and callers must handle that.
	 */
	public String getMobile() {
		return this.mobile;
	}

	public String getCompNm() {
		return this.compNm;
	}

	public String getLegalCertType() {
		return this.legalCertType;
	}

	public String getUserCardNo() {
		return this.userCardNo;
	}

	public String getUserCardStartDate() {
		return this.userCardStartDate;
	}

	public String getUserCardEndDate() {
		return this.userCardEndDate;
	}

	public String getAcctNm() {
		return this.acctNm;
	}

	public String getAcctType() {
		return this.acctType;
	}

	/**
	 * Account and card numbers are strings, so leading zeros are kept, and no length or checksum
	 * is applied.
	 */
	public String getBankCardNo() {
		return this.bankCardNo;
	}

	public String getAcctBankNo() {
		return this.acctBankNo;
	}

	public String getAccZbankNo() {
		return this.accZbankNo;
	}

	public String getAccZbankNm() {
		return this.accZbankNm;
	}

	public String getAccZbankCode() {
		return this.accZbankCode;
	}

	public String getReservedPhone() {
		return this.reservedPhone;
	}

	public String getLicNo() {
		return this.licNo;
	}

	/**
	 * Start and end dates are separate strings with no check that the end falls after the start.
	 */
	public String getLicStartDate() {
		return this.licStartDate;
	}

	public String getLicEndDate() {
		return this.licEndDate;
	}

	public String getBusinessAdressCode() {
		return this.businessAdressCode;
	}

	public String getBusinessAdress() {
		return this.businessAdress;
	}

	public String getRegAddressCode() {
		return this.regAddressCode;
	}

	public String getRegAddress() {
		return this.regAddress;
	}

	/**
	 * A value of only spaces fails here, since NotBlank requires at least one non-whitespace
	 * character.
	 */
	public String getBusinessMcc() {
		return this.businessMcc;
	}

	/**
	 * Changing acctNo on a loaded instance changes the key the entity maps to, so an update by id
	 * would target a different row.
	 */
	public void setAcctNo(final String acctNo) {
		this.acctNo = acctNo;
	}

	/**
	 * Setters store the value without validation; constraints are checked only by an explicit
	 * validator, so an instance can hold blank required fields until then.
	 */
	public void setUserType(final String userType) {
		this.userType = userType;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public void setMobile(final String mobile) {
		this.mobile = mobile;
	}

	public void setCompNm(final String compNm) {
		this.compNm = compNm;
	}

	public void setLegalCertType(final String legalCertType) {
		this.legalCertType = legalCertType;
	}

	public void setUserCardNo(final String userCardNo) {
		this.userCardNo = userCardNo;
	}

	public void setUserCardStartDate(final String userCardStartDate) {
		this.userCardStartDate = userCardStartDate;
	}

	public void setUserCardEndDate(final String userCardEndDate) {
		this.userCardEndDate = userCardEndDate;
	}

	public void setAcctNm(final String acctNm) {
		this.acctNm = acctNm;
	}

	public void setAcctType(final String acctType) {
		this.acctType = acctType;
	}

	public void setBankCardNo(final String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public void setAcctBankNo(final String acctBankNo) {
		this.acctBankNo = acctBankNo;
	}

	public void setAccZbankNo(final String accZbankNo) {
		this.accZbankNo = accZbankNo;
	}

	public void setAccZbankNm(final String accZbankNm) {
		this.accZbankNm = accZbankNm;
	}

	public void setAccZbankCode(final String accZbankCode) {
		this.accZbankCode = accZbankCode;
	}

	public void setReservedPhone(final String reservedPhone) {
		this.reservedPhone = reservedPhone;
	}

	public void setLicNo(final String licNo) {
		this.licNo = licNo;
	}

	public void setLicStartDate(final String licStartDate) {
		this.licStartDate = licStartDate;
	}

	public void setLicEndDate(final String licEndDate) {
		this.licEndDate = licEndDate;
	}

	public void setBusinessAdressCode(final String businessAdressCode) {
		this.businessAdressCode = businessAdressCode;
	}

	public void setBusinessAdress(final String businessAdress) {
		this.businessAdress = businessAdress;
	}

	public void setRegAddressCode(final String regAddressCode) {
		this.regAddressCode = regAddressCode;
	}

	public void setRegAddress(final String regAddress) {
		this.regAddress = regAddress;
	}

	/**
	 * There is no equals or hashCode override, so two instances with the same acctNo are still
	 * distinct in sets and maps.
	 */
	public void setBusinessMcc(final String businessMcc) {
		this.businessMcc = businessMcc;
	}
}
