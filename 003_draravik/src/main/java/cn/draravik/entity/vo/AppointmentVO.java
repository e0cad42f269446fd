/*
 * A small request or response carrier pairing a physio id with a calendar day. The date is read
 * from request parameters by Spring's DateTimeFormat and from JSON by Jackson's JsonFormat, both
 * as yyyy-MM-dd, with JSON handled in the GMT+8 zone. equals, hashCode and toString cover both
 * fields.
 */
package cn.draravik.entity.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

public class AppointmentVO {
    /**
     * May be null; equals and hashCode treat a null on both sides as a match.
     */
    private Integer physioId;

    //格式为2020-02-01
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date dateTime;

    public Integer getPhysioId() {
        return physioId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setPhysioId(final Integer physioId) {
        this.physioId = physioId;
    }

    /**
     * Repeats the field's JsonFormat on the setter so that Jackson parses incoming JSON with the
     * same pattern and zone; "2020-02-01" becomes midnight of that day in GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    public void setDateTime(final Date dateTime) {
        this.dateTime = dateTime;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppointmentVO)) return false;
        final AppointmentVO other = (AppointmentVO) o;
        if (!other.canEqual(this)) return false;
        final Object this$physioId = this.getPhysioId();
        final Object other$physioId = other.getPhysioId();
        if (this$physioId == null ? other$physioId != null : !this$physioId.equals(other$physioId)) return false;
        final Object this$dateTime = this.getDateTime();
        final Object other$dateTime = other.getDateTime();
        if (this$dateTime == null ? other$dateTime != null : !this$dateTime.equals(other$dateTime)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AppointmentVO;
    }

    /**
     * With both fields null: 1·59+43 = 102, then 102·59+43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $physioId = this.getPhysioId();
        result = result * PRIME + ($physioId == null ? 43 : $physioId.hashCode());
        final Object $dateTime = this.getDateTime();
        result = result * PRIME + ($dateTime == null ? 43 : $dateTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AppointmentVO(physioId=" + getPhysioId() + ", dateTime=" + getDateTime() + ")";
    }
}
