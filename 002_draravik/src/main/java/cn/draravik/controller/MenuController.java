/*
 * Serves menu trees under /pc. The admin path must pass Spring Security's hasRole('ADMIN') check
 * before it delegates to MenuService, while the store path has no role annotation and delegates
 * directly.
 */
package cn.draravik.controller;

import cn.draravik.entity.vo.TreeMenu;
import cn.draravik.service.MenuService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc")
public class MenuController {

    @Resource
    private MenuService menuService;

    /**
     * Under Spring Security's default role prefix, hasRole('ADMIN') matches the granted authority
     * ROLE_ADMIN.
     */
    @GetMapping("/admin/menuList")
    @PreAuthorize("hasRole('ADMIN')")
    public List<TreeMenu> getAllMenus() {
        return menuService.getAllMenus();
    }

    @GetMapping("/store/menuList")
    public List<TreeMenu> getStoreMenus() {
        return menuService.getStoreMenus();
    }
}
