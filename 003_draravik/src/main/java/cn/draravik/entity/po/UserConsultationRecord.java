/*
 * Holds one row of the user_consultation_record table as a mutable bean that MyBatis-Plus reads
 * and writes through its getters and setters. A record ties a user id and a physio id to the
 * clinical fields of one visit, plus links to prescription and signature images. Every value
 * except id is copied in and out unchanged. Nothing here validates, trims or defaults a field, so
 * any rule on format or presence has to be applied by the code that fills the object before it is
 * saved.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDate;

/**
 * 用户就诊信息表
 */
@TableName(value = "user_consultation_record")
public class UserConsultationRecord implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled with added
     * fields; changing the number makes previously serialized copies fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With IdType.AUTO the database assigns the key, so id is left null on insert and MyBatis-Plus
     * writes the generated value back into this field once the insert returns.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * Plain text with no length or pattern check here. A field without a column annotation maps to
     * a column by MyBatis-Plus naming, which under its default camel-to-underscore setting is
     * batch_number.
     */
    private String batchNumber;

    /** 用户ID */
    private Integer userId;

    /** 理疗师id */
    private Integer physioId;

    /** 科室 */
    private String department;

    /** 患者姓名 */
    private String patientName;

    /**
     * Plain text with no fixed set of values behind it, so whatever a caller stores is persisted
     * as is.
     */
    private String painArea;

    /**
     * Kept as a String rather than a number or Duration, so no unit is implied and any sorting or
     * comparing on it is textual.
     */
    private String painDuration;

    /** 痛感程度 */
    private String level;

    /** 诱发动作 */
    private String inducedAction;

    /** 放射范围 */
    private String radiationRange;

    /** 症状描述 */
    private String symptoms;

    /** 关节活动受限 */
    private String jointRestricted;

    /** 关节稳定性 */
    private String jointStability;

    /** 诱发因素描述 */
    private String triggeringFactors;

    /** 以往治疗情况 */
    private String pastTreat;

    /** 中医诊断结论 */
    private String chineseDiagnosis;

    /** 西医诊断结论 */
    private String westernDiagnosis;

    /** 医嘱忌口信息 */
    private String taboo;

    /** 电子处方URL */
    private String electronicPrescriptionUrl;

    /** 协办签名图片URL */
    private String coordinatorSignUrl;

    /** 校对人签名图片URL */
    private String proofreaderSignUrl;

    /** 就诊行为创建时间 */
    private LocalDate createTime;

    /** 药品价格 */
    private String drugPrice;

    /** 患者手机号码 */
    private String phoneNumber;

    /**
     * Getters return the stored references directly; String, Integer and LocalDate are immutable,
     * so callers can change the record only through the setters.
     */
    public Integer getId() {
        return this.id;
    }

    public String getBatchNumber() {
        return this.batchNumber;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public Integer getPhysioId() {
        return this.physioId;
    }

    public String getDepartment() {
        return this.department;
    }

    public String getPatientName() {
        return this.patientName;
    }

    public String getPainArea() {
        return this.painArea;
    }

    public String getPainDuration() {
        return this.painDuration;
    }

    public String getLevel() {
        return this.level;
    }

    public String getInducedAction() {
        return this.inducedAction;
    }

    public String getRadiationRange() {
        return this.radiationRange;
    }

    public String getSymptoms() {
        return this.symptoms;
    }

    public String getJointRestricted() {
        return this.jointRestricted;
    }

    public String getJointStability() {
        return this.jointStability;
    }

    public String getTriggeringFactors() {
        return this.triggeringFactors;
    }

    public String getPastTreat() {
        return this.pastTreat;
    }

    public String getChineseDiagnosis() {
        return this.chineseDiagnosis;
    }

    public String getWesternDiagnosis() {
        return this.westernDiagnosis;
    }

    public String getTaboo() {
        return this.taboo;
    }

    /**
     * The object holds the link text only and never fetches or checks what it points to.
     */
    public String getElectronicPrescriptionUrl() {
        return this.electronicPrescriptionUrl;
    }

    public String getCoordinatorSignUrl() {
        return this.coordinatorSignUrl;
    }

    public String getProofreaderSignUrl() {
        return this.proofreaderSignUrl;
    }

    /**
     * LocalDate carries no time of day, so two visits on the same date cannot be ordered by this
     * field alone.
     */
    public LocalDate getCreateTime() {
        return this.createTime;
    }

    /**
     * The price is text, so any arithmetic or comparison must parse it first, and a non-numeric
     * value is stored without complaint.
     */
    public String getDrugPrice() {
        return this.drugPrice;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Setters accept null and store it as given. With MyBatis-Plus's default field strategy a null
     * field is left out of insert and update statements, so setting null does not clear a column
     * on updateById.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    public void setBatchNumber(final String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }

    public void setPhysioId(final Integer physioId) {
        this.physioId = physioId;
    }

    public void setDepartment(final String department) {
        this.department = department;
    }

    public void setPatientName(final String patientName) {
        this.patientName = patientName;
    }

    public void setPainArea(final String painArea) {
        this.painArea = painArea;
    }

    public void setPainDuration(final String painDuration) {
        this.painDuration = painDuration;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public void setInducedAction(final String inducedAction) {
        this.inducedAction = inducedAction;
    }

    public void setRadiationRange(final String radiationRange) {
        this.radiationRange = radiationRange;
    }

    public void setSymptoms(final String symptoms) {
        this.symptoms = symptoms;
    }

    public void setJointRestricted(final String jointRestricted) {
        this.jointRestricted = jointRestricted;
    }

    public void setJointStability(final String jointStability) {
        this.jointStability = jointStability;
    }

    public void setTriggeringFactors(final String triggeringFactors) {
        this.triggeringFactors = triggeringFactors;
    }

    public void setPastTreat(final String pastTreat) {
        this.pastTreat = pastTreat;
    }

    public void setChineseDiagnosis(final String chineseDiagnosis) {
        this.chineseDiagnosis = chineseDiagnosis;
    }

    public void setWesternDiagnosis(final String westernDiagnosis) {
        this.westernDiagnosis = westernDiagnosis;
    }

    public void setTaboo(final String taboo) {
        this.taboo = taboo;
    }

    public void setElectronicPrescriptionUrl(final String electronicPrescriptionUrl) {
        this.electronicPrescriptionUrl = electronicPrescriptionUrl;
    }

    public void setCoordinatorSignUrl(final String coordinatorSignUrl) {
        this.coordinatorSignUrl = coordinatorSignUrl;
    }

    public void setProofreaderSignUrl(final String proofreaderSignUrl) {
        this.proofreaderSignUrl = proofreaderSignUrl;
    }

    public void setCreateTime(final LocalDate createTime) {
        this.createTime = createTime;
    }

    public void setDrugPrice(final String drugPrice) {
        this.drugPrice = drugPrice;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Builds the text through the getters, so every field, including patient name and phone
     * number, appears in the output, and a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "UserConsultationRecord(id=" + this.getId() + ", batchNumber=" + this.getBatchNumber() + ", userId=" + this.getUserId() + ", physioId=" + this.getPhysioId() + ", department=" + this.getDepartment() + ", patientName=" + this.getPatientName() + ", painArea=" + this.getPainArea() + ", painDuration=" + this.getPainDuration() + ", level=" + this.getLevel() + ", inducedAction=" + this.getInducedAction() + ", radiationRange=" + this.getRadiationRange() + ", symptoms=" + this.getSymptoms() + ", jointRestricted=" + this.getJointRestricted() + ", jointStability=" + this.getJointStability() + ", triggeringFactors=" + this.getTriggeringFactors() + ", pastTreat=" + this.getPastTreat() + ", chineseDiagnosis=" + this.getChineseDiagnosis() + ", westernDiagnosis=" + this.getWesternDiagnosis() + ", taboo=" + this.getTaboo() + ", electronicPrescriptionUrl=" + this.getElectronicPrescriptionUrl() + ", coordinatorSignUrl=" + this.getCoordinatorSignUrl() + ", proofreaderSignUrl=" + this.getProofreaderSignUrl() + ", createTime=" + this.getCreateTime() + ", drugPrice=" + this.getDrugPrice() + ", phoneNumber=" + this.getPhoneNumber() + ")";
    }
}
