/*
 * A result row for a physio's schedule on one date, holding the physio's id, name and speciality
 * text together with the total remaining bookable count for that day. It is a plain value holder
 * whose equals, hashCode and toString cover all five fields. Nothing here checks that the count is
 * non-negative or that the name matches the id.
 */
package cn.draravik.entity.vo;

import java.time.LocalDate;

/**
 * 物理治疗师工作日程查询结果 VO
 */
public class AppointmentVO4  {
    /**
     * 治疗师ID
     */
    private Integer physioId;
    
    /**
     * 日期
     */
    private LocalDate scheduleDate;
    
    /**
     * 总剩余可预约次数
     */
    private Integer totalRemaining;
    
    /**
     * 治疗师姓名
     */
    private String physioName;

    /**
     * 擅长
     */
    private String beGoodAt;

    /**
     * Getters return the stored values unchanged; any of them may be null, because every field is
     * boxed or a reference type.
     */
    public Integer getPhysioId() {
        return physioId;
    }

    public LocalDate getScheduleDate() {
        return scheduleDate;
    }

    public Integer getTotalRemaining() {
        return totalRemaining;
    }

    public String getPhysioName() {
        return physioName;
    }

    public String getBeGoodAt() {
        return beGoodAt;
    }

    /**
     * Setters accept null and perform no validation, so a row with a missing id or a negative
     * count is stored as given.
     */
    public void setPhysioId(Integer physioId) {
        this.physioId = physioId;
    }

    public void setScheduleDate(LocalDate scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setTotalRemaining(Integer totalRemaining) {
        this.totalRemaining = totalRemaining;
    }

    public void setPhysioName(String physioName) {
        this.physioName = physioName;
    }

    public void setBeGoodAt(String beGoodAt) {
        this.beGoodAt = beGoodAt;
    }
    /**
     * Equal only when the other object is an AppointmentVO4 whose canEqual accepts this one and
     * all five fields match null-safely; physioId and totalRemaining are checked first, which only
     * decides which mismatch returns false first.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppointmentVO4)) return false;
        final AppointmentVO4 other = (AppointmentVO4) o;
        if (!other.canEqual(this)) return false;
        final Object this$physioId = this.getPhysioId();
        final Object other$physioId = other.getPhysioId();
        if (this$physioId == null ? other$physioId != null : !this$physioId.equals(other$physioId)) return false;
        final Object this$totalRemaining = this.getTotalRemaining();
        final Object other$totalRemaining = other.getTotalRemaining();
        if (this$totalRemaining == null ? other$totalRemaining != null : !this$totalRemaining.equals(other$totalRemaining))
            return false;
        final Object this$scheduleDate = this.getScheduleDate();
        final Object other$scheduleDate = other.getScheduleDate();
        if (this$scheduleDate == null ? other$scheduleDate != null : !this$scheduleDate.equals(other$scheduleDate))
            return false;
        final Object this$physioName = this.getPhysioName();
        final Object other$physioName = other.getPhysioName();
        if (this$physioName == null ? other$physioName != null : !this$physioName.equals(other$physioName))
            return false;
        final Object this$beGoodAt = this.getBeGoodAt();
        final Object other$beGoodAt = other.getBeGoodAt();
        if (this$beGoodAt == null ? other$beGoodAt != null : !this$beGoodAt.equals(other$beGoodAt)) return false;
        return true;
    }

    /**
     * Checked from the other side in equals, so a subclass that overrides this cannot break
     * symmetry.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AppointmentVO4;
    }

    /**
     * Covers the same five fields as equals; the arithmetic is plain int and wraps on overflow,
     * which is harmless for hashing.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Example: physioId 5 and all other fields null gives 1·59+5 = 64, then 3819, 225364,
        // 13296519, and finally 784494664.
        int result = 1;
        final Object $physioId = this.getPhysioId();
        result = result * PRIME + ($physioId == null ? 43 : $physioId.hashCode());
        final Object $totalRemaining = this.getTotalRemaining();
        result = result * PRIME + ($totalRemaining == null ? 43 : $totalRemaining.hashCode());
        final Object $scheduleDate = this.getScheduleDate();
        result = result * PRIME + ($scheduleDate == null ? 43 : $scheduleDate.hashCode());
        final Object $physioName = this.getPhysioName();
        result = result * PRIME + ($physioName == null ? 43 : $physioName.hashCode());
        final Object $beGoodAt = this.getBeGoodAt();
        result = result * PRIME + ($beGoodAt == null ? 43 : $beGoodAt.hashCode());
        return result;
    }

    /**
     * scheduleDate prints as yyyy-MM-dd, and null fields print as the text "null".
     */
    @Override
    public String toString() {
        return "AppointmentVO4(physioId=" + getPhysioId() + ", scheduleDate=" + getScheduleDate() + ", totalRemaining=" + getTotalRemaining() + ", physioName=" + getPhysioName() + ", beGoodAt=" + getBeGoodAt() + ")";
    }
}
