/*
 * Holds one row of the mobile_appointments table as a plain mutable bean that MyBatis-Plus reads
 * and writes through its getters and setters. Each instance field has a matching getter and setter
 * with no logic, so any status, payment or cancellation rule has to be applied by the caller. The
 * id is generated by the database on insert. The other fields map to columns through
 * MyBatis-Plus's default camel-case to underscore naming, so appointmentNo maps to appointment_no.
 * Instances are Serializable and can be printed through toString.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 预约表（一个患者可关联多种医疗资源）
 * @TableName mobile_appointments
 */
@TableName(value ="mobile_appointments")
public class MobileAppointments implements Serializable {
    /**
     * 预约ID（主键）
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 预约编号（如RSV202508240001）
     */
    private String appointmentNo;

    /**
     * 用户ID（关联用户表，预约用户即患者）
     */
    private Integer mobileUserId;

    /**
     * 医师ID（指定医师时填写）
     */
    private Long physioId;

    /**
     * 每日排班ID（关联daily_schedule）
     */
    private Long dailyScheduleId;

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 患者手机号
     */
    private String patientPhone;

    /**
     * 患者身份证号（脱敏存储）
     */
    private String patientIdCard;

    /**
     * 就诊日期（YYYY-MM-DD）
     */
    private LocalDate visitDate;

    /**
     * 时间段编码（如SLOT0800）
     */
    private String timeSlotCode;

    /**
     * 预约状态（pending-待支付,confirmed-已确认,completed-已完成,cancelled-已取消）
     */
    private String status;

    /**
     * 取消原因
     */
    private String cancelReason;

    /**
     * 取消时间
     */
    private LocalDateTime cancelledAt;

    /**
     * 支付金额（0表示挂号费片区压折扣金额）
     */
    private BigDecimal payAmount;

    /**
     * 支付状态（0-未支付,1-已支付,2-已退款）
     */
    private Integer payStatus;

    /**
     * 治疗评分
     */
    private Integer treatRating;

    /**
     * 评价
     */
    private String evaluation;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建时间
     */
    private LocalDateTime createdAt;

    /**
     * 更新时间
     */
    private LocalDateTime updatedAt;

    /**
     * 预约ID（主键）
     */
    public Long getId() {
        // The id is null on a new object until an insert or a load fills it; with IdType.AUTO,
        // MyBatis-Plus writes the generated key back into this field after insert.
        return id;
    }

    /**
     * 预约编号（如RSV202508240001）
     */
    public String getAppointmentNo() {
        return appointmentNo;
    }

    /**
     * 用户ID（关联用户表，预约用户即患者）
     */
    public Integer getMobileUserId() {
        // The user id is an Integer, while physioId and dailyScheduleId are Long, so code that
        // compares or joins these ids must not assume one numeric width.
        return mobileUserId;
    }

    /**
     * 医师ID（指定医师时填写）
     */
    public Long getPhysioId() {
        return physioId;
    }

    /**
     * 每日排班ID（关联daily_schedule）
     */
    public Long getDailyScheduleId() {
        return dailyScheduleId;
    }

    /**
     * 患者姓名
     */
    public String getPatientName() {
        return patientName;
    }

    /**
     * 患者手机号
     */
    public String getPatientPhone() {
        return patientPhone;
    }

    /**
     * 患者身份证号（脱敏存储）
     */
    public String getPatientIdCard() {
        return patientIdCard;
    }

    /**
     * 就诊日期（YYYY-MM-DD）
     */
    public LocalDate getVisitDate() {
        // visitDate is a LocalDate with no time or zone part, and its toString gives the ISO
        // year-month-day form.
        return visitDate;
    }

    /**
     * 时间段编码（如SLOT0800）
     */
    public String getTimeSlotCode() {
        return timeSlotCode;
    }

    /**
     * 预约状态（pending-待支付,confirmed-已确认,completed-已完成,cancelled-已取消）
     */
    public String getStatus() {
        // status is a free String, and nothing here checks it against the listed values. Compare
        // it with equals, and expect null when it was never set.
        return status;
    }

    /**
     * 取消原因
     */
    public String getCancelReason() {
        return cancelReason;
    }

    /**
     * 取消时间
     */
    public LocalDateTime getCancelledAt() {
        // Setting the status does not touch cancelledAt. Cancelling therefore takes separate calls
        // to setStatus, setCancelReason and setCancelledAt.
        return cancelledAt;
    }

    /**
     * 支付金额（0表示挂号费片区压折扣金额）
     */
    public BigDecimal getPayAmount() {
        // payAmount is a BigDecimal, so compare amounts with compareTo rather than equals. For
        // example, 0 and 0.00 are unequal under equals because their scales differ, but compareTo
        // returns 0.
        return payAmount;
    }

    /**
     * 支付状态（0-未支付,1-已支付,2-已退款）
     */
    public Integer getPayStatus() {
        // payStatus is boxed, so null means not set and is distinct from 0. Unboxing a null
        // payStatus into an int throws NullPointerException.
        return payStatus;
    }

    /**
     * 治疗评分
     */
    public Integer getTreatRating() {
        // treatRating has no range check here, so any Integer, or null, is stored unchanged.
        return treatRating;
    }

    /**
     * 评价
     */
    public String getEvaluation() {
        return evaluation;
    }

    /**
     * 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 创建时间
     */
    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    /**
     * 更新时间
     */
    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 预约ID（主键）
     */
    public void setId(Long id) {
        // With IdType.AUTO, leaving the id null before insert lets the database assign it.
        this.id = id;
    }

    /**
     * 预约编号（如RSV202508240001）
     */
    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    /**
     * 用户ID（关联用户表，预约用户即患者）
     */
    public void setMobileUserId(Integer mobileUserId) {
        this.mobileUserId = mobileUserId;
    }

    /**
     * 医师ID（指定医师时填写）
     */
    public void setPhysioId(Long physioId) {
        this.physioId = physioId;
    }

    /**
     * 每日排班ID（关联daily_schedule）
     */
    public void setDailyScheduleId(Long dailyScheduleId) {
        this.dailyScheduleId = dailyScheduleId;
    }

    /**
     * 患者姓名
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * 患者手机号
     */
    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    /**
     * 患者身份证号（脱敏存储）
     */
    public void setPatientIdCard(String patientIdCard) {
        this.patientIdCard = patientIdCard;
    }

    /**
     * 就诊日期（YYYY-MM-DD）
     */
    public void setVisitDate(LocalDate visitDate) {
        this.visitDate = visitDate;
    }

    /**
     * 时间段编码（如SLOT0800）
     */
    public void setTimeSlotCode(String timeSlotCode) {
        this.timeSlotCode = timeSlotCode;
    }

    /**
     * 预约状态（pending-待支付,confirmed-已确认,completed-已完成,cancelled-已取消）
     */
    public void setStatus(String status) {
        // The value is stored as given with no transition check, so at this level a cancelled
        // appointment can be set back to pending.
        this.status = status;
    }

    /**
     * 取消原因
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    /**
     * 取消时间
     */
    public void setCancelledAt(LocalDateTime cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    /**
     * 支付金额（0表示挂号费片区压折扣金额）
     */
    public void setPayAmount(BigDecimal payAmount) {
        // Under MyBatis-Plus's default field strategy, updateById skips null fields, so setting a
        // field to null here does not clear its column.
        this.payAmount = payAmount;
    }

    /**
     * 支付状态（0-未支付,1-已支付,2-已退款）
     */
    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * 治疗评分
     */
    public void setTreatRating(Integer treatRating) {
        this.treatRating = treatRating;
    }

    /**
     * 评价
     */
    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 创建时间
     */
    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 更新时间
     */
    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * toString prints every instance field through its getter, in declaration order, and a null
     * field appears as the text null.
     */
    @Override
    public String toString() {
        // The string is built field by field, so any field added to the class must also be added
        // here by hand.
        return "MobileAppointments(id=" + this.getId() + ", appointmentNo=" + this.getAppointmentNo() + ", mobileUserId=" + this.getMobileUserId() + ", physioId=" + this.getPhysioId() + ", dailyScheduleId=" + this.getDailyScheduleId() + ", patientName=" + this.getPatientName() + ", patientPhone=" + this.getPatientPhone() + ", patientIdCard=" + this.getPatientIdCard() + ", visitDate=" + this.getVisitDate() + ", timeSlotCode=" + this.getTimeSlotCode() + ", status=" + this.getStatus() + ", cancelReason=" + this.getCancelReason() + ", cancelledAt=" + this.getCancelledAt() + ", payAmount=" + this.getPayAmount() + ", payStatus=" + this.getPayStatus() + ", treatRating=" + this.getTreatRating() + ", evaluation=" + this.getEvaluation() + ", remark=" + this.getRemark() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized instances readable after a recompile, as long as
     * field changes stay compatible with Java serialization.
     */
    private static final long serialVersionUID = 1L;
}
