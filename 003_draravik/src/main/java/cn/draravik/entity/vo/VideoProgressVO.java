/*
 * Carries a chapter id, a last position and a time spent, and Bean Validation rejects the object
 * when it is validated and any field is null.
 */
package cn.draravik.entity.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class VideoProgressVO {

    /**
     * NotNull checks only that a value is present, so zero or negative numbers still pass.
     */
    @NotNull(message = "chapterId cannot be null")
    private Integer chapterId;
    @NotNull(message = "lastPosition cannot be null")
    private Integer lastPosition;
    @NotNull(message = "spentTime cannot be null")
    private Integer spentTime;
}
