/*
 * Extends a course with a chapter total, progress and an unlock flag for display.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.Course;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CourseVO extends Course {

    private static final long serialVersionUID = 4074368146181323934L;

    private Integer chapterTotal;

    private Integer progress;

    /**
     * 0: 是否购买这个课程 0: 没购买 1: 购买
    */
    private Integer unlock;
}
