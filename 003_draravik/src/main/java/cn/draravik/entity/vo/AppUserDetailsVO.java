/*
 * A view object that adds six query-derived strings, such as first store and first physio names,
 * to the inherited MobileAppUser record. equals and hashCode first defer to MobileAppUser and then
 * fold in the six added fields, and canEqual keeps equality symmetric across subclasses. toString
 * prints only the six added fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.MobileAppUser;

public class AppUserDetailsVO extends MobileAppUser {
    /**
     * Fixed serial id; changing it breaks deserialization of copies serialized with the old value.
     */
    private static final long serialVersionUID = -8826255751562791179L;

    // 查询symptom_position的值
    private String symptomPosition;
    // 查询strain_level的值
    private String strainLevel;
    // 查询restrict的值
    private String restrict;
    // 查询consumption_level的值
    private String consumptionLevel;
    /**
     * Included in equals, hashCode and toString like the four fields above; null is allowed and
     * counts as equal only to another null.
     */
    private String firstStoreName;
    private String firstPhysioName;

    public String getSymptomPosition() {
        return symptomPosition;
    }

    public String getStrainLevel() {
        return strainLevel;
    }

    public String getRestrict() {
        return restrict;
    }

    public String getConsumptionLevel() {
        return consumptionLevel;
    }

    public String getFirstStoreName() {
        return firstStoreName;
    }

    public String getFirstPhysioName() {
        return firstPhysioName;
    }

    public void setSymptomPosition(String symptomPosition) {
        this.symptomPosition = symptomPosition;
    }

    public void setStrainLevel(String strainLevel) {
        this.strainLevel = strainLevel;
    }

    public void setRestrict(String restrict) {
        this.restrict = restrict;
    }

    public void setConsumptionLevel(String consumptionLevel) {
        this.consumptionLevel = consumptionLevel;
    }

    public void setFirstStoreName(String firstStoreName) {
        this.firstStoreName = firstStoreName;
    }

    public void setFirstPhysioName(String firstPhysioName) {
        this.firstPhysioName = firstPhysioName;
    }

    @Override
    public String toString() {
        // Lists only the fields declared here, so the inherited MobileAppUser values never appear
        // in the output.
        return "AppUserDetailsVO(symptomPosition=" + getSymptomPosition() + ", strainLevel=" + getStrainLevel() + ", restrict=" + getRestrict() + ", consumptionLevel=" + getConsumptionLevel() + ", firstStoreName=" + getFirstStoreName() + ", firstPhysioName=" + getFirstPhysioName() + ")";
    }
    /**
     * Equal only when the other object is an AppUserDetailsVO that also accepts this one, the
     * inherited part matches by MobileAppUser's equals, and all six added strings match
     * null-safely.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppUserDetailsVO)) return false;
        final AppUserDetailsVO other = (AppUserDetailsVO) o;
        // Asking the other object's canEqual keeps the result symmetric: a subclass that narrows
        // canEqual will refuse to equal a plain AppUserDetailsVO in both directions.
        if (!other.canEqual(this)) return false;
        // Inherited fields are compared only through the superclass's equals, so this class's
        // result can be no stricter than that one.
        if (!super.equals(o)) return false;
        final Object this$symptomPosition = this.getSymptomPosition();
        final Object other$symptomPosition = other.getSymptomPosition();
        if (this$symptomPosition == null ? other$symptomPosition != null : !this$symptomPosition.equals(other$symptomPosition))
            return false;
        final Object this$strainLevel = this.getStrainLevel();
        final Object other$strainLevel = other.getStrainLevel();
        if (this$strainLevel == null ? other$strainLevel != null : !this$strainLevel.equals(other$strainLevel))
            return false;
        final Object this$restrict = this.getRestrict();
        final Object other$restrict = other.getRestrict();
        if (this$restrict == null ? other$restrict != null : !this$restrict.equals(other$restrict)) return false;
        final Object this$consumptionLevel = this.getConsumptionLevel();
        final Object other$consumptionLevel = other.getConsumptionLevel();
        if (this$consumptionLevel == null ? other$consumptionLevel != null : !this$consumptionLevel.equals(other$consumptionLevel))
            return false;
        final Object this$firstStoreName = this.getFirstStoreName();
        final Object other$firstStoreName = other.getFirstStoreName();
        if (this$firstStoreName == null ? other$firstStoreName != null : !this$firstStoreName.equals(other$firstStoreName))
            return false;
        final Object this$firstPhysioName = this.getFirstPhysioName();
        final Object other$firstPhysioName = other.getFirstPhysioName();
        if (this$firstPhysioName == null ? other$firstPhysioName != null : !this$firstPhysioName.equals(other$firstPhysioName))
            return false;
        return true;
    }

    /**
     * Subclasses that add fields should override this so that they never compare equal to a base
     * instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AppUserDetailsVO;
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode() and then, for each added field, multiplies by 59 and adds
        // the field's hash, or 43 when it is null; for example, with all six null the result is
        // h·59⁶ plus 43·(59⁵+…+1), where h is the inherited hash.
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $symptomPosition = this.getSymptomPosition();
        result = result * PRIME + ($symptomPosition == null ? 43 : $symptomPosition.hashCode());
        final Object $strainLevel = this.getStrainLevel();
        result = result * PRIME + ($strainLevel == null ? 43 : $strainLevel.hashCode());
        final Object $restrict = this.getRestrict();
        result = result * PRIME + ($restrict == null ? 43 : $restrict.hashCode());
        final Object $consumptionLevel = this.getConsumptionLevel();
        result = result * PRIME + ($consumptionLevel == null ? 43 : $consumptionLevel.hashCode());
        final Object $firstStoreName = this.getFirstStoreName();
        result = result * PRIME + ($firstStoreName == null ? 43 : $firstStoreName.hashCode());
        final Object $firstPhysioName = this.getFirstPhysioName();
        result = result * PRIME + ($firstPhysioName == null ? 43 : $firstPhysioName.hashCode());
        return result;
    }
}
