/*
 * A per-day availability summary holding a date, a String flag, a slot count and the total
 * remaining bookable count. It only carries these values; nothing here computes them or checks
 * that they agree with one another. Value equality and hashing cover all four fields, so instances
 * can serve as set members or map keys.
 */
package cn.draravik.entity.vo;

import java.time.LocalDate;

public class AppointmentVO3 {
    /**
     * LocalDate is immutable, so handing out this reference cannot change the object.
     */
    private LocalDate scheduleDate;
    /**
     * Kept as a String, not a boolean; nothing here restricts which values it may hold.
     */
    private String hasAvailable;
    /**
     * Boxed, so null means unset rather than zero; no check ties it to totalAvailableCount.
     */
    private Integer availableSlotsCount;
    //总剩余可预约数量
    private Integer totalAvailableCount;

    public LocalDate getScheduleDate() {
        return scheduleDate;
    }

    public String getHasAvailable() {
        return hasAvailable;
    }

    public Integer getAvailableSlotsCount() {
        return availableSlotsCount;
    }

    public Integer getTotalAvailableCount() {
        return totalAvailableCount;
    }

    public void setScheduleDate(final LocalDate scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setHasAvailable(final String hasAvailable) {
        this.hasAvailable = hasAvailable;
    }

    public void setAvailableSlotsCount(final Integer availableSlotsCount) {
        this.availableSlotsCount = availableSlotsCount;
    }

    public void setTotalAvailableCount(final Integer totalAvailableCount) {
        this.totalAvailableCount = totalAvailableCount;
    }

    /**
     * Compares the two counts first and then the date and flag, each null-safely; the order of
     * checks does not change the result, only which mismatch returns false first.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppointmentVO3)) return false;
        final AppointmentVO3 other = (AppointmentVO3) o;
        if (!other.canEqual(this)) return false;
        final Object this$availableSlotsCount = this.getAvailableSlotsCount();
        final Object other$availableSlotsCount = other.getAvailableSlotsCount();
        if (this$availableSlotsCount == null ? other$availableSlotsCount != null : !this$availableSlotsCount.equals(other$availableSlotsCount))
            return false;
        final Object this$totalAvailableCount = this.getTotalAvailableCount();
        final Object other$totalAvailableCount = other.getTotalAvailableCount();
        if (this$totalAvailableCount == null ? other$totalAvailableCount != null : !this$totalAvailableCount.equals(other$totalAvailableCount))
            return false;
        final Object this$scheduleDate = this.getScheduleDate();
        final Object other$scheduleDate = other.getScheduleDate();
        if (this$scheduleDate == null ? other$scheduleDate != null : !this$scheduleDate.equals(other$scheduleDate))
            return false;
        final Object this$hasAvailable = this.getHasAvailable();
        final Object other$hasAvailable = other.getHasAvailable();
        if (this$hasAvailable == null ? other$hasAvailable != null : !this$hasAvailable.equals(other$hasAvailable))
            return false;
        return true;
    }

    /**
     * The other object's canEqual is checked in equals, so a subclass overriding this stays
     * unequal to a plain AppointmentVO3 in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AppointmentVO3;
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects always get equal hashes;
     * the field order here fixes the value, so reordering the lines changes every hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        // With all four fields null: 1 → 102 → 6061 → 357642 → 21100921, since each step is
        // result·59 + 43.
        int result = 1;
        final Object $availableSlotsCount = this.getAvailableSlotsCount();
        result = result * PRIME + ($availableSlotsCount == null ? 43 : $availableSlotsCount.hashCode());
        final Object $totalAvailableCount = this.getTotalAvailableCount();
        result = result * PRIME + ($totalAvailableCount == null ? 43 : $totalAvailableCount.hashCode());
        final Object $scheduleDate = this.getScheduleDate();
        result = result * PRIME + ($scheduleDate == null ? 43 : $scheduleDate.hashCode());
        final Object $hasAvailable = this.getHasAvailable();
        result = result * PRIME + ($hasAvailable == null ? 43 : $hasAvailable.hashCode());
        return result;
    }

    /**
     * Prints fields in declaration order; LocalDate renders as yyyy-MM-dd.
     */
    @Override
    public String toString() {
        return "AppointmentVO3(scheduleDate=" + getScheduleDate() + ", hasAvailable=" + getHasAvailable() + ", availableSlotsCount=" + getAvailableSlotsCount() + ", totalAvailableCount=" + getTotalAvailableCount() + ")";
    }
}
