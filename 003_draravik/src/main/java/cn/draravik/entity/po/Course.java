/*
 * Describes a course with a title, objName, price, purchase count and creation time, and marks
 * title, objName and price as required through Bean Validation. The constraints act only when a
 * validator checks the object; the setters accept any value.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class Course implements Serializable {
    /**
     * Kept at 1 so that earlier serialized instances stay compatible after compatible edits.
     */
    private static final long serialVersionUID=1L;
    /**
     * course_id is filled by database auto-increment, so courseId is null before insert.
     */
    @TableId(value = "course_id", type = IdType.AUTO)
    private Integer courseId;
    @NotBlank(message = "title cannot be empty")
    private String title;
    @NotBlank(message = "objName cannot be empty")
    private String objName;
    @NotNull(message = "price cannot be price")
    private BigDecimal price;
    /**
     * purchases and createTime have no constraints and may be null.
     */
    private Integer purchases;
    private LocalDateTime createTime;

    public Integer getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getObjName() {
        return objName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Integer getPurchases() {
        return purchases;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPurchases(Integer purchases) {
        this.purchases = purchases;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * Prints each field through its getter; a new field must be added here by hand.
     */
    @Override
    public String toString() {
        return "Course(courseId=" + this.getCourseId() + ", title=" + this.getTitle() + ", objName=" + this.getObjName() + ", price=" + this.getPrice() + ", purchases=" + this.getPurchases() + ", createTime=" + this.getCreateTime() + ")";
    }
}
