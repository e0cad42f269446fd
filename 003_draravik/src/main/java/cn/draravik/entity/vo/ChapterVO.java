/*
 * A Chapter with the viewer's watch progress in percent added. Only getters and setters are
 * generated, so equality is whatever Chapter defines.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.Chapter;
import lombok.Getter;
import lombok.Setter;

/**
 * 课程章节及观看进度
 */
@Getter
@Setter
public class ChapterVO extends Chapter {

    private static final long serialVersionUID = 1L;

    /**
     * 观看进度(百分比)
     */
    private Integer progress;
}
