/*
 * Joint passed through as a view object with nothing added; only accessors are generated.
 */
package cn.draravik.entity.vo;

import lombok.Getter;
import lombok.Setter;

import cn.draravik.entity.po.Joint;

/**
 * 关节
 */
@Getter
@Setter
public class JointVO extends Joint {

    private static final long serialVersionUID = 1L;
}
