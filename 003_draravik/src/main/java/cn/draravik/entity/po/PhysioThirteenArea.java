/*
 * Row object for the physio_thirteen_area table, read and written through MyBatis-Plus. It holds
 * one named area with a picture URL, three text fields (explanation, cause, improveMethod) and an
 * Integer type. The getters and setters only read and write the fields.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("physio_thirteen_area")
public class PhysioThirteenArea implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key comes from the database's auto-increment and is null until an insert writes the
     * generated value back into it.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String areaName;

    private String pictureUrl;

    private String explanation;

    private String cause;

    private String improveMethod;

    /**
     * This is a boxed Integer, so it is null when the column is null or was never set, and
     * unboxing it into an int would throw a NullPointerException.
     */
    private Integer type;


    public Integer getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getCause() {
        return cause;
    }

    public String getImproveMethod() {
        return improveMethod;
    }

    public Integer getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setImproveMethod(String improveMethod) {
        this.improveMethod = improveMethod;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Includes the three text fields in full, so logging an instance can produce very long lines.
     */
    public String toString() {
        return "PhysioThirteenArea(id=" + this.getId() + ", areaName=" + this.getAreaName() + ", pictureUrl=" + this.getPictureUrl() + ", explanation=" + this.getExplanation() + ", cause=" + this.getCause() + ", improveMethod=" + this.getImproveMethod() + ", type=" + this.getType() + ")";
    }
    
}
