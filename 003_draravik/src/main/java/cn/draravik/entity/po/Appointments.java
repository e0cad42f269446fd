/*
 * Models one appointment record: who booked it (openid and patient details), with which physio and
 * daily schedule entry, on which date and time slot, and its status, cancellation, evaluation and
 * payment data. No @TableName is given, so the table name comes from MyBatis-Plus's naming rule
 * for the class name. Every field uses a wrapper or object type, so a column left empty reads back
 * as null rather than 0 or false.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * <p>
 * 预约表
 * </p>
 *
 */
public class Appointments implements Serializable {
    /**
     * Kept at 1 so that instances serialized earlier still deserialize after compatible changes to
     * the fields.
     */
    private static final long serialVersionUID=1L;
    /**
     * id is filled by database auto-increment on insert; appointmentNo is a separate string field,
     * and nothing in this class derives it from id.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String appointmentNo;
    private String openid;
    /**
     * physioId and dailyScheduleId are plain Long values; nothing in this class ties them to other
     * records.
     */
    private Long physioId;
    private Long dailyScheduleId;
    private String patientName;
    private String patientPhone;
    private String patientIdCard;
    /**
     * visitDate holds only the calendar day, and the time of day is carried separately as the
     * string code in timeSlotCode.
     */
    private LocalDate visitDate;
    private String timeSlotCode;
    /**
     * status is a free String and payStatus an Integer; this class limits neither to any set of
     * values.
     */
    private String status;
    /**
     * cancelReason and cancelledAt are set independently of each other and of status, so nothing
     * here keeps the three in step.
     */
    private String cancelReason;
    private LocalDateTime cancelledAt;
    private String remark;
    private String evaluation;
    /**
     * treatRating is an unbounded Integer, and this class has no range check.
     */
    private Integer treatRating;
    /**
     * payAmount is a BigDecimal, so compare it with compareTo: 2.0 and 2.00 are equal under
     * compareTo but not under equals, because equals also checks the scale.
     */
    private BigDecimal payAmount;
    private Integer payStatus;
    /**
     * createdAt and updatedAt have no fill annotation, and the class itself never sets them.
     */
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    public Long getId() {
        return id;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public String getOpenid() {
        return openid;
    }

    public Long getPhysioId() {
        return physioId;
    }

    public Long getDailyScheduleId() {
        return dailyScheduleId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getPatientIdCard() {
        return patientIdCard;
    }

    public LocalDate getVisitDate() {
        return visitDate;
    }

    public String getTimeSlotCode() {
        return timeSlotCode;
    }

    public String getStatus() {
        return status;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public LocalDateTime getCancelledAt() {
        return cancelledAt;
    }

    public String getRemark() {
        return remark;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public Integer getTreatRating() {
        return treatRating;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPhysioId(Long physioId) {
        this.physioId = physioId;
    }

    public void setDailyScheduleId(Long dailyScheduleId) {
        this.dailyScheduleId = dailyScheduleId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public void setPatientIdCard(String patientIdCard) {
        this.patientIdCard = patientIdCard;
    }

    public void setVisitDate(LocalDate visitDate) {
        this.visitDate = visitDate;
    }

    public void setTimeSlotCode(String timeSlotCode) {
        this.timeSlotCode = timeSlotCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelledAt(LocalDateTime cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public void setTreatRating(Integer treatRating) {
        this.treatRating = treatRating;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints all twenty fields in declaration order through their getters; a new field must be
     * added here by hand.
     */
    @Override
    public String toString() {
        return "Appointments(id=" + this.getId() + ", appointmentNo=" + this.getAppointmentNo() + ", openid=" + this.getOpenid() + ", physioId=" + this.getPhysioId() + ", dailyScheduleId=" + this.getDailyScheduleId() + ", patientName=" + this.getPatientName() + ", patientPhone=" + this.getPatientPhone() + ", patientIdCard=" + this.getPatientIdCard() + ", visitDate=" + this.getVisitDate() + ", timeSlotCode=" + this.getTimeSlotCode() + ", status=" + this.getStatus() + ", cancelReason=" + this.getCancelReason() + ", cancelledAt=" + this.getCancelledAt() + ", remark=" + this.getRemark() + ", evaluation=" + this.getEvaluation() + ", treatRating=" + this.getTreatRating() + ", payAmount=" + this.getPayAmount() + ", payStatus=" + this.getPayStatus() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ")";
    }
}
