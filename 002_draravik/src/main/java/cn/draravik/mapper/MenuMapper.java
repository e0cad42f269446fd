/*
 * Mapper for Menu rows that adds two list queries, one returning admin menus and one returning
 * store menus.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.Menu;

import java.util.List;

public interface MenuMapper extends UniBaseMapper<Menu> {
    /**
     * 返回所有菜单
     */
    List<Menu> selectAdminMenuList();

    List<Menu> selectStoreMenuList();
}
