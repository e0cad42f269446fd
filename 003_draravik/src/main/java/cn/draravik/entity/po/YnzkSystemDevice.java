/*
 * A MyBatis-Plus entity that maps one row of the ynzk_system_device table onto a plain
 * serializable Java bean. It holds no logic; each field is read and written through its own getter
 * and setter, and the persistence layer fills and reads the bean by those accessors. Every column
 * is a boxed type or a Date, so a SQL NULL arrives as null rather than as a default such as zero.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * Binds the class to this table name; with MyBatis-Plus's default naming, each camelCase field
 * maps to a snake_case column, for example outSetAgentsTime to out_set_agents_time.
 */
@TableName("ynzk_system_device")
public class YnzkSystemDevice implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; changing it
     * makes previously serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves key generation to the database's auto-increment, so id should be null on
     * insert; MyBatis-Plus then writes the generated key back into this field.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String muid;

    private String serial;

    /**
     * Boxed so a NULL column stays null; under MyBatis-Plus's default update strategy, null fields
     * are left out of an updateById statement, so clearing a value needs an explicit update.
     */
    private Integer status;

    private String cf;

    private String usessStatus;

    private Integer isUse;

    private Integer isOutSet;

    /**
     * Each Date field holds a mutable java.util.Date, and its getter returns that same object, so
     * a caller who modifies the returned Date changes this entity too.
     */
    private Date outSetTime;

    private Date outSetAgentsTime;

    private Date outSetStoreTime;

    private Date outSetUserTime;

    private Integer type;

    private Integer packageId;

    private Integer packageNumber;

    private Integer packageLong;

    private Integer beUserId;

    private Integer beStoreId;

    private Integer beAgentsId;

    private Date createTime;

    private Date updateTime;

    private String wm;

    private String hardwareVersion;

    private String softwarVersion;

    private String iccid;

    private String firmwareVersion;

    private String code;

    private Date date;

    private String tc;

    private Date packageTime;

    private Integer practicalNumber;

    private Date wmTime;

    /**
     * Getters return the stored references directly, with no copying or defaulting; any of them
     * may return null.
     */
    public Integer getId() {
        return id;
    }

    public String getMuid() {
        return muid;
    }

    public String getSerial() {
        return serial;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCf() {
        return cf;
    }

    public String getUsessStatus() {
        return usessStatus;
    }

    public Integer getIsUse() {
        return isUse;
    }

    public Integer getIsOutSet() {
        return isOutSet;
    }

    public Date getOutSetTime() {
        return outSetTime;
    }

    public Date getOutSetAgentsTime() {
        return outSetAgentsTime;
    }

    public Date getOutSetStoreTime() {
        return outSetStoreTime;
    }

    public Date getOutSetUserTime() {
        return outSetUserTime;
    }

    public Integer getType() {
        return type;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public Integer getPackageNumber() {
        return packageNumber;
    }

    public Integer getPackageLong() {
        return packageLong;
    }

    public Integer getBeUserId() {
        return beUserId;
    }

    public Integer getBeStoreId() {
        return beStoreId;
    }

    public Integer getBeAgentsId() {
        return beAgentsId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getWm() {
        return wm;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwarVersion() {
        return softwarVersion;
    }

    public String getIccid() {
        return iccid;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getCode() {
        return code;
    }

    public Date getDate() {
        return date;
    }

    public String getTc() {
        return tc;
    }

    public Date getPackageTime() {
        return packageTime;
    }

    public Integer getPracticalNumber() {
        return practicalNumber;
    }

    public Date getWmTime() {
        return wmTime;
    }

    /**
     * Setters store the argument as given, with no validation or range check; the table's own
     * constraints are the only check.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public void setUsessStatus(String usessStatus) {
        this.usessStatus = usessStatus;
    }

    public void setIsUse(Integer isUse) {
        this.isUse = isUse;
    }

    public void setIsOutSet(Integer isOutSet) {
        this.isOutSet = isOutSet;
    }

    public void setOutSetTime(Date outSetTime) {
        this.outSetTime = outSetTime;
    }

    public void setOutSetAgentsTime(Date outSetAgentsTime) {
        this.outSetAgentsTime = outSetAgentsTime;
    }

    public void setOutSetStoreTime(Date outSetStoreTime) {
        this.outSetStoreTime = outSetStoreTime;
    }

    public void setOutSetUserTime(Date outSetUserTime) {
        this.outSetUserTime = outSetUserTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public void setPackageNumber(Integer packageNumber) {
        this.packageNumber = packageNumber;
    }

    public void setPackageLong(Integer packageLong) {
        this.packageLong = packageLong;
    }

    public void setBeUserId(Integer beUserId) {
        this.beUserId = beUserId;
    }

    public void setBeStoreId(Integer beStoreId) {
        this.beStoreId = beStoreId;
    }

    public void setBeAgentsId(Integer beAgentsId) {
        this.beAgentsId = beAgentsId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setWm(String wm) {
        this.wm = wm;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSoftwarVersion(String softwarVersion) {
        this.softwarVersion = softwarVersion;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public void setPackageTime(Date packageTime) {
        this.packageTime = packageTime;
    }

    public void setPracticalNumber(Integer practicalNumber) {
        this.practicalNumber = practicalNumber;
    }

    public void setWmTime(Date wmTime) {
        this.wmTime = wmTime;
    }
}
