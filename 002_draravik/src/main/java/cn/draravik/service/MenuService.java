/*
 * Service contract for Menu entities that adds two tree-shaped lookups, one for all menus and one
 * for store menus.
 */
package cn.draravik.service;

import cn.draravik.entity.po.Menu;
import cn.draravik.entity.vo.TreeMenu;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface MenuService extends IService<Menu> {

    List<TreeMenu> getAllMenus();

    List<TreeMenu> getStoreMenus();
}
