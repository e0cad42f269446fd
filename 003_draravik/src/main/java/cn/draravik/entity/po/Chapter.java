/*
 * Describes one course chapter with its course id, title, video URL, video duration and creation
 * time, and puts Bean Validation constraints on the fields a chapter needs. The constraints only
 * take effect when a validator checks the object; the getters and setters apply no checks.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class Chapter implements Serializable {
    /**
     * Kept at 1 so that earlier serialized instances still deserialize after compatible edits.
     */
    private static final long serialVersionUID=1L;
    /**
     * The key column is chapter_id and its value comes from database auto-increment, so it is null
     * before insert.
     */
    @TableId(value = "chapter_id", type = IdType.AUTO)
    private Integer chapterId;
    @NotNull(message = "courseId cannot be null")
    private Integer courseId;
    @NotBlank(message = "title cannot be empty")
    private String title;
    @NotBlank(message = "videoUrl cannot be empty")
    private String videoUrl;
    /**
     * videoDuration has no constraint and may be null.
     */
    private Integer videoDuration;
    private LocalDateTime createTime;

    public Integer getChapterId() {
        return chapterId;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoDuration(Integer videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "Chapter(chapterId=" + this.getChapterId() + ", courseId=" + this.getCourseId() + ", title=" + this.getTitle() + ", videoUrl=" + this.getVideoUrl() + ", videoDuration=" + this.getVideoDuration() + ", createTime=" + this.getCreateTime() + ")";
    }
}
