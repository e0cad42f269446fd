/*
 * Row object for the sub_health_dietary_regulation table, keyed by the String column
 * symptom_number, with seven further text fields. Every field carries @NotBlank, so the record is
 * checked only when Bean Validation runs, for example on a @Valid request body. The setters
 * themselves accept anything, including null.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

@TableName("sub_health_dietary_regulation")
public class SubHealthDietaryRegulation implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId("symptom_number")
    @NotBlank(message = "symptomNumber cannot be empty")
    private String symptomNumber;

    @NotBlank(message = "symptomDescription cannot be empty")
    private String symptomDescription;

    @NotBlank(message = "lackNutrients cannot be empty")
    private String lackNutrients;

    @NotBlank(message = "diagnosticReference cannot be empty")
    private String diagnosticReference;

    @NotBlank(message = "commonReasons cannot be empty")
    private String commonReasons;

    @NotBlank(message = "fruitSuggestion cannot be empty")
    private String fruitSuggestion;

    @NotBlank(message = "vegetableSuggestion cannot be empty")
    private String vegetableSuggestion;

    @NotBlank(message = "detectAndAdd cannot be empty")
    private String detectAndAdd;


    public String getSymptomNumber() {
        return symptomNumber;
    }

    public String getSymptomDescription() {
        return symptomDescription;
    }

    public String getLackNutrients() {
        return lackNutrients;
    }

    public String getDiagnosticReference() {
        return diagnosticReference;
    }

    public String getCommonReasons() {
        return commonReasons;
    }

    public String getFruitSuggestion() {
        return fruitSuggestion;
    }

    public String getVegetableSuggestion() {
        return vegetableSuggestion;
    }

    public String getDetectAndAdd() {
        return detectAndAdd;
    }

    public void setSymptomNumber(String symptomNumber) {
        this.symptomNumber = symptomNumber;
    }

    public void setSymptomDescription(String symptomDescription) {
        this.symptomDescription = symptomDescription;
    }

    public void setLackNutrients(String lackNutrients) {
        this.lackNutrients = lackNutrients;
    }

    public void setDiagnosticReference(String diagnosticReference) {
        this.diagnosticReference = diagnosticReference;
    }

    public void setCommonReasons(String commonReasons) {
        this.commonReasons = commonReasons;
    }

    public void setFruitSuggestion(String fruitSuggestion) {
        this.fruitSuggestion = fruitSuggestion;
    }

    public void setVegetableSuggestion(String vegetableSuggestion) {
        this.vegetableSuggestion = vegetableSuggestion;
    }

    public void setDetectAndAdd(String detectAndAdd) {
        this.detectAndAdd = detectAndAdd;
    }

    /**
     * Prints all eight fields in declaration order through the getters, with unset ones shown as
     * "null".
     */
    public String toString() {
        return "SubHealthDietaryRegulation(symptomNumber=" + this.getSymptomNumber() + ", symptomDescription=" + this.getSymptomDescription() + ", lackNutrients=" + this.getLackNutrients() + ", diagnosticReference=" + this.getDiagnosticReference() + ", commonReasons=" + this.getCommonReasons() + ", fruitSuggestion=" + this.getFruitSuggestion() + ", vegetableSuggestion=" + this.getVegetableSuggestion() + ", detectAndAdd=" + this.getDetectAndAdd() + ")";
    }
    
}
