/*
 * Maps one row of user_free_trial_info to a plain bean: a user id, a symptom position, three
 * integer ratings and a creation timestamp, each passed through its getter and setter unchanged.
 * No range is enforced on the ratings, so bounds must be checked by whoever fills the object.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 用户免费试用信息表
 */
@TableName(value = "user_free_trial_info")
public class UserFreeTrialInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates id by auto-increment and MyBatis-Plus copies it back after insert;
     * before that it is null.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 用户ID
     */
    private Integer userId;

    /**
     * 发生症状的位置
     */
    private String symptomPosition;

    /**
     * 痛感程度
     */
    private Integer strainLevel;

    /**
     * 关节受限程度
     */
    private Integer restrictedDegree;

    /**
     * 日常影响程度
     */
    private Integer consumptionLevel;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    public Integer getId() {
        return this.id;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public String getSymptomPosition() {
        return this.symptomPosition;
    }

    /**
     * The ratings are boxed Integers, so an unset rating is null rather than 0, and unboxing it
     * into an int throws NullPointerException.
     */
    public Integer getStrainLevel() {
        return this.strainLevel;
    }

    public Integer getRestrictedDegree() {
        return this.restrictedDegree;
    }

    public Integer getConsumptionLevel() {
        return this.consumptionLevel;
    }

    /**
     * Unlike the consultation record, this keeps a LocalDateTime, so the time of day is stored
     * along with the date.
     */
    public LocalDateTime getCreateTime() {
        return this.createTime;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }

    public void setSymptomPosition(final String symptomPosition) {
        this.symptomPosition = symptomPosition;
    }

    public void setStrainLevel(final Integer strainLevel) {
        this.strainLevel = strainLevel;
    }

    public void setRestrictedDegree(final Integer restrictedDegree) {
        this.restrictedDegree = restrictedDegree;
    }

    public void setConsumptionLevel(final Integer consumptionLevel) {
        this.consumptionLevel = consumptionLevel;
    }

    public void setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * Lists every field through its getter; null values print as null.
     */
    @Override
    public String toString() {
        return "UserFreeTrialInfo(id=" + this.getId() + ", userId=" + this.getUserId() + ", symptomPosition=" + this.getSymptomPosition() + ", strainLevel=" + this.getStrainLevel() + ", restrictedDegree=" + this.getRestrictedDegree() + ", consumptionLevel=" + this.getConsumptionLevel() + ", createTime=" + this.getCreateTime() + ")";
    }
}
