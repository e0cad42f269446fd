/*
 * One node of the menu tree. parentId links the node upward, and children holds the nodes below
 * it.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单树节点
 */
@Data
public class TreeMenu {

    private Integer menuId;

    private String menuName;

    private Integer parentId;

    private Integer orderNum;

    private String path;

    private String component;

    private String status;

    private String perms;

    private String icon;

    private LocalDateTime createTime;

    /**
     * Starts as an empty list, so a leaf serializes as [] and children can be added without a null
     * check.
     */
    private List<TreeMenu> children = new ArrayList<>();
}
