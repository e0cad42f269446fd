/*
 * Maps one row of mobile_course: a course title, a stored object name, a price, a purchase count
 * and a creation time. The class is a plain bean with no logic. courseId is generated by the
 * database on insert, and the other fields follow MyBatis-Plus's default camel-case column naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * @TableName mobile_course
 */
@TableName(value ="mobile_course")
public class MobileCourse implements Serializable {
    /**
     * 课程id
     */
    @TableId(value = "course_id", type = IdType.AUTO)
    private Integer courseId;

    /**
     * 课程名
     */
    private String title;

    /**
     * 视频封面名称
     */
    private String objName;

    /**
     * 视频价格
     */
    private BigDecimal price;

    /**
     * 购买量
     */
    private Integer purchases;

    /**
     * 时间
     */
    private LocalDateTime createTime;

    /**
     * 课程id
     */
    public Integer getCourseId() {
        // courseId is null on a new object until an insert writes back the generated key.
        return courseId;
    }

    /**
     * 课程名
     */
    public String getTitle() {
        return title;
    }

    /**
     * 视频封面名称
     */
    public String getObjName() {
        return objName;
    }

    /**
     * 视频价格
     */
    public BigDecimal getPrice() {
        // price is a BigDecimal, so compare values with compareTo; equals also compares scale, so
        // 9.9 and 9.90 differ under it.
        return price;
    }

    /**
     * 购买量
     */
    public Integer getPurchases() {
        // purchases has no increment method here. A caller must read the count, change it and set
        // it back, or update the column directly.
        return purchases;
    }

    /**
     * 时间
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    /**
     * 课程id
     */
    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    /**
     * 课程名
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 视频封面名称
     */
    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * 视频价格
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * 购买量
     */
    public void setPurchases(Integer purchases) {
        // The count is stored as given, with no check against negative values or null.
        this.purchases = purchases;
    }

    /**
     * 时间
     */
    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * toString lists the six fields through their getters, and a null field shows as null.
     */
    @Override
    public String toString() {
        return "MobileCourse(courseId=" + this.getCourseId() + ", title=" + this.getTitle() + ", objName=" + this.getObjName() + ", price=" + this.getPrice() + ", purchases=" + this.getPurchases() + ", createTime=" + this.getCreateTime() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized courses readable across recompiles.
     */
    private static final long serialVersionUID = 1L;
}
