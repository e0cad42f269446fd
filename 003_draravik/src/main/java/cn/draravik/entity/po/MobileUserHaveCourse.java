/*
 * Maps one row of mobile_user_have_course, which pairs a user id with a course id and records a
 * buy time and a status. The class only stores values. The row id is generated by the database on
 * insert, and the other fields follow MyBatis-Plus's default camel-case column naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * @TableName mobile_user_have_course
 */
@TableName(value ="mobile_user_have_course")
public class MobileUserHaveCourse implements Serializable {
    /**
     * 表id
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 用户id
     */
    private Integer mobileUserId;

    /**
     * 课程id
     */
    private Integer courseId;

    /**
     * 购买时间
     */
    private LocalDateTime buyTime;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 表id
     */
    public Integer getId() {
        // The id is null on a new object until an insert writes back the generated key.
        return id;
    }

    /**
     * 用户id
     */
    public Integer getMobileUserId() {
        return mobileUserId;
    }

    /**
     * 课程id
     */
    public Integer getCourseId() {
        return courseId;
    }

    /**
     * 购买时间
     */
    public LocalDateTime getBuyTime() {
        // buyTime is a LocalDateTime with no zone, so every writer must use the same clock
        // convention.
        return buyTime;
    }

    /**
     * 状态
     */
    public Integer getStatus() {
        // status is a bare Integer whose codes are not defined in this class, and null means it
        // was never set.
        return status;
    }

    /**
     * 表id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 用户id
     */
    public void setMobileUserId(Integer mobileUserId) {
        this.mobileUserId = mobileUserId;
    }

    /**
     * 课程id
     */
    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    /**
     * 购买时间
     */
    public void setBuyTime(LocalDateTime buyTime) {
        this.buyTime = buyTime;
    }

    /**
     * 状态
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * toString prints all five fields through their getters.
     */
    @Override
    public String toString() {
        return "MobileUserHaveCourse(id=" + this.getId() + ", mobileUserId=" + this.getMobileUserId() + ", courseId=" + this.getCourseId() + ", buyTime=" + this.getBuyTime() + ", status=" + this.getStatus() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized rows compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;
}
