/*
 * Maps one row of mobile_chapter: a chapter tied to a course by courseId, with a title, a video
 * location and a video duration. The class only stores values. chapterId is generated by the
 * database on insert, and the other fields follow MyBatis-Plus's default camel-case column naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * @TableName mobile_chapter
 */
@TableName(value ="mobile_chapter")
public class MobileChapter implements Serializable {
    /**
     * 章节id
     */
    @TableId(value = "chapter_id", type = IdType.AUTO)
    private Integer chapterId;

    /**
     * 课程id
     */
    private Integer courseId;

    /**
     * 章节名
     */
    private String title;

    /**
     * 视频路径
     */
    private String videoUrl;

    /**
     * 视频时长
     */
    private Integer videoDuration;

    /**
     * 时间
     */
    private LocalDateTime createTime;

    /**
     * 章节id
     */
    public Integer getChapterId() {
        // chapterId is null on a new object until an insert writes back the generated key.
        return chapterId;
    }

    /**
     * 课程id
     */
    public Integer getCourseId() {
        return courseId;
    }

    /**
     * 章节名
     */
    public String getTitle() {
        return title;
    }

    /**
     * 视频路径
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * 视频时长
     */
    public Integer getVideoDuration() {
        // videoDuration is a bare Integer whose unit is not fixed by this class, and null means
        // the value was never set.
        return videoDuration;
    }

    /**
     * 时间
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    /**
     * 章节id
     */
    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * 课程id
     */
    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    /**
     * 章节名
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 视频路径
     */
    public void setVideoUrl(String videoUrl) {
        // The URL is stored as given, with no format or existence check here.
        this.videoUrl = videoUrl;
    }

    /**
     * 视频时长
     */
    public void setVideoDuration(Integer videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * 时间
     */
    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * toString lists all six fields through their getters, and a null field shows as null.
     */
    @Override
    public String toString() {
        // A field added to the class must be added to this string by hand.
        return "MobileChapter(chapterId=" + this.getChapterId() + ", courseId=" + this.getCourseId() + ", title=" + this.getTitle() + ", videoUrl=" + this.getVideoUrl() + ", videoDuration=" + this.getVideoDuration() + ", createTime=" + this.getCreateTime() + ")";
    }

    /**
     * The fixed serialVersionUID keeps serialized chapters compatible across recompiles while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
}
