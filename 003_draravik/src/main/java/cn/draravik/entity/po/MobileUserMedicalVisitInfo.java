/*
 * Maps one row of mobile_user_medical_visit_info: a visitor's name, phone number, gender and
 * default flag, stored under a user id. One user id can appear on several rows, and the class adds
 * no logic. The id is generated by the database on insert, and the other fields map by
 * MyBatis-Plus's default naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * @TableName mobile_user_medical_visit_info
 */
@TableName(value ="mobile_user_medical_visit_info")
public class MobileUserMedicalVisitInfo implements Serializable {
    /**
     * id
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 用户id
     */
    private Integer mobileUserId;

    /**
     * 就诊人姓名
     */
    private String name;

    /**
     * 就诊人手机号
     */
    private String phoneNumber;

    /**
     * 性别
     */
    private Integer gender;

    /**
     * 是否设为默认信息，0是默认，1是非默认
     */
    private Integer itsDefault;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * id
     */
    public Integer getId() {
        // The id is null on a new object until an insert writes back the generated key.
        return id;
    }

    /**
     * 用户id
     */
    public Integer getMobileUserId() {
        return mobileUserId;
    }

    /**
     * 就诊人姓名
     */
    public String getName() {
        return name;
    }

    /**
     * 就诊人手机号
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 性别
     */
    public Integer getGender() {
        // gender is a bare Integer whose codes are not defined in this class.
        return gender;
    }

    /**
     * 是否设为默认信息，0是默认，1是非默认
     */
    public Integer getItsDefault() {
        // Nothing here stops several rows for one user from all holding the default value. Any
        // rule of one default per user must be kept by the code that saves these rows.
        return itsDefault;
    }

    /**
     * 创建时间
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    /**
     * id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 用户id
     */
    public void setMobileUserId(Integer mobileUserId) {
        this.mobileUserId = mobileUserId;
    }

    /**
     * 就诊人姓名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 就诊人手机号
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 性别
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * 是否设为默认信息，0是默认，1是非默认
     */
    public void setItsDefault(Integer itsDefault) {
        // The value is stored unchanged with no range check. Clearing the default on other rows is
        // left to the caller.
        this.itsDefault = itsDefault;
    }

    /**
     * 创建时间
     */
    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * toString prints all seven fields through their getters, in declaration order.
     */
    @Override
    public String toString() {
        // A field added to the class must also be added to this string by hand.
        return "MobileUserMedicalVisitInfo(id=" + this.getId() + ", mobileUserId=" + this.getMobileUserId() + ", name=" + this.getName() + ", phoneNumber=" + this.getPhoneNumber() + ", gender=" + this.getGender() + ", itsDefault=" + this.getItsDefault() + ", createTime=" + this.getCreateTime() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized records readable after recompiling.
     */
    private static final long serialVersionUID = 1L;
}
