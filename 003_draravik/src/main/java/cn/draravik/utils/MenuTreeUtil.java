/*
 * Turns a flat list of Menu rows into a forest of TreeMenu nodes ordered by orderNum. buildTree
 * copies each row with convertToTreeMenu, sorts the copies, indexes them by menuId, then links
 * every node under its parent and returns only the roots.
 */
package cn.draravik.utils;

import cn.draravik.entity.po.Menu;
import cn.draravik.entity.vo.TreeMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 菜单树构建工具类
 */
public class MenuTreeUtil {

    /**
     * 构建菜单树
     * @param menuList 菜单列表
     * @return 菜单树
     */
    public static List<TreeMenu> buildTree(List<Menu> menuList) {
        // Null or empty input yields a new empty list, not null.
        if (menuList == null || menuList.isEmpty()) {
            return new ArrayList<>();
        }

        // 转换为树对象
        List<TreeMenu> treeMenuList = menuList.stream()
                .map(MenuTreeUtil::convertToTreeMenu)
                .collect(Collectors.toList());

        // 排序
        treeMenuList.sort(Comparator.comparing(TreeMenu::getOrderNum));

        // 构建父子关系
        Map<Integer, TreeMenu> menuMap = treeMenuList.stream()
                .collect(Collectors.toMap(TreeMenu::getMenuId, menu -> menu));

        List<TreeMenu> rootList = new ArrayList<>();
        // All nodes are converted and indexed before linking, so a child listed before its parent
        // still attaches, and grandchildren show up through the shared node objects. Duplicate
        // menuIds make the toMap step above throw IllegalStateException, and every orderNum must
        // be non-null for the comparators.
        for (TreeMenu menu : treeMenuList) {
            Integer parentId = menu.getParentId();
            // A parentId of null or 0 marks a root.
            if (parentId == null || parentId == 0) {
                // 顶级节点
                rootList.add(menu);
            } else {
                // 子节点
                TreeMenu parent = menuMap.get(parentId);
                // A node whose parentId matches no menu in the list is left out of the result
                // entirely.
                if (parent != null) {
                    parent.getChildren().add(menu);
                    parent.getChildren().sort(Comparator.comparing(TreeMenu::getOrderNum));
                }
            }
        }

        rootList.sort(Comparator.comparing(TreeMenu::getOrderNum));
        return rootList;
    }

    /**
     * 转换为树对象
     */
    private static TreeMenu convertToTreeMenu(Menu menu) {
        TreeMenu treeMenu = new TreeMenu();
        treeMenu.setMenuId(menu.getMenuId());
        treeMenu.setMenuName(menu.getMenuName());
        treeMenu.setParentId(menu.getParentId());
        treeMenu.setOrderNum(menu.getOrderNum());
        treeMenu.setPath(menu.getPath());
        treeMenu.setComponent(menu.getComponent());
        treeMenu.setStatus(menu.getStatus());
        treeMenu.setPerms(menu.getPerms());
        treeMenu.setIcon(menu.getIcon());
        treeMenu.setCreateTime(menu.getCreateTime());
        return treeMenu;
    }
}
