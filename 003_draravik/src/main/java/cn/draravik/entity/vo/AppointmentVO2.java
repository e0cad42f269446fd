/*
 * A view object that adds a medical visit id to the inherited Appointments record. Its equals,
 * hashCode and toString look only at medicalVisitId.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.Appointments;

public class AppointmentVO2 extends Appointments {
    private static final long serialVersionUID = -5645396508104939434L;
    private Integer medicalVisitId;

    public Integer getMedicalVisitId() {
        return medicalVisitId;
    }

    public void setMedicalVisitId(final Integer medicalVisitId) {
        this.medicalVisitId = medicalVisitId;
    }

    /**
     * super.equals is never called, so two instances with the same medicalVisitId are equal even
     * when every inherited Appointments field differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppointmentVO2)) return false;
        final AppointmentVO2 other = (AppointmentVO2) o;
        if (!other.canEqual(this)) return false;
        final Object this$medicalVisitId = this.getMedicalVisitId();
        final Object other$medicalVisitId = other.getMedicalVisitId();
        if (this$medicalVisitId == null ? other$medicalVisitId != null : !this$medicalVisitId.equals(other$medicalVisitId))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AppointmentVO2;
    }

    /**
     * Consistent with equals because it hashes only medicalVisitId; a null id gives 1·59+43 = 102.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $medicalVisitId = this.getMedicalVisitId();
        result = result * PRIME + ($medicalVisitId == null ? 43 : $medicalVisitId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AppointmentVO2(medicalVisitId=" + getMedicalVisitId() + ")";
    }
}
