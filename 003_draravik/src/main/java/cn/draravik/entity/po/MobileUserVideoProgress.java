/*
 * Maps one row of mobile_user_video_progress, which stores a user id and a chapter id with a last
 * position, a time spent, a progress value and an update time. The class only holds values. The id
 * is generated by the database on insert, and the other fields follow MyBatis-Plus's default
 * camel-case column naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * @TableName mobile_user_video_progress
 */
@TableName(value ="mobile_user_video_progress")
public class MobileUserVideoProgress implements Serializable {
    /**
     * 主键
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 用户id
     */
    private Integer mobileUserId;

    /**
     * 章节id
     */
    private Integer chapterId;

    /**
     * 最后的观看位置
     */
    private Integer lastPosition;

    /**
     * 观看总时长
     */
    private Integer spentTime;

    /**
     * 观看进度100%
     */
    private Integer progress;

    /**
     * 更新时间
     */
    private LocalDateTime updateTime;

    /**
     * 主键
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
     * 章节id
     */
    public Integer getChapterId() {
        return chapterId;
    }

    /**
     * 最后的观看位置
     */
    public Integer getLastPosition() {
        // lastPosition's unit is not fixed here, and nothing keeps it within the chapter's length.
        return lastPosition;
    }

    /**
     * 观看总时长
     */
    public Integer getSpentTime() {
        return spentTime;
    }

    /**
     * 观看进度100%
     */
    public Integer getProgress() {
        // progress is an Integer, so only whole percentages fit, and a fraction must be rounded
        // before it is set. Nothing in this class keeps it between 0 and 100.
        return progress;
    }

    /**
     * 更新时间
     */
    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    /**
     * 主键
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
     * 章节id
     */
    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * 最后的观看位置
     */
    public void setLastPosition(Integer lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * 观看总时长
     */
    public void setSpentTime(Integer spentTime) {
        this.spentTime = spentTime;
    }

    /**
     * 观看进度100%
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * 更新时间
     */
    public void setUpdateTime(LocalDateTime updateTime) {
        // updateTime is not filled automatically by this class, so a caller has to set it on each
        // save.
        this.updateTime = updateTime;
    }

    /**
     * toString prints every field through its getter, and a null field shows as null.
     */
    @Override
    public String toString() {
        return "MobileUserVideoProgress(id=" + this.getId() + ", mobileUserId=" + this.getMobileUserId() + ", chapterId=" + this.getChapterId() + ", lastPosition=" + this.getLastPosition() + ", spentTime=" + this.getSpentTime() + ", progress=" + this.getProgress() + ", updateTime=" + this.getUpdateTime() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized progress records compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;
}
