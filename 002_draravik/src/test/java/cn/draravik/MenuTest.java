/*
 * Builds a small menu set in the database and checks how the admin and store menu endpoints shape
 * it. An admin receives a tree with children nested under their parent. A store user receives the
 * menus marked with the "store" permission. The saved rows are removed in finally, so other tests
 * do not see them.
 */
package cn.draravik;

import cn.draravik.entity.po.Menu;
import cn.draravik.service.MenuService;

import java.util.Arrays;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The admin and the store menu trees.
 */
class MenuTest extends AdminTestBase {

    @Resource
    MenuService menuService;

    @Test
    void adminAndStoreMenuTrees() throws Exception {
        // The root is saved on its own first so that its generated menuId exists before the child
        // takes it as parentId.
        Menu root = menu(0, null);
        menuService.save(root);
        Menu child = menu(root.getMenuId(), null);
        Menu store = menu(0, "store");
        menuService.saveBatch(Arrays.asList(child, store));
        try {
            // The child must appear under its root's children and must not appear at the top
            // level.
            call(get("/pc/admin/menuList"), token("admin", "admin123"))
                    .andExpect(jsonPath("$.data[?(@.menuId == " + root.getMenuId() + ")].children[0].menuId").value(hasItem(child.getMenuId())))
                    .andExpect(jsonPath("$.data[*].menuId").value(not(hasItem(child.getMenuId()))));
            // The store tree contains the menu with the "store" permission and not the root, which
            // has no permission set.
            call(get("/pc/store/menuList"), token(newStoreUser().getUsername(), PASSWORD))
                    .andExpect(jsonPath("$.data[*].menuId").value(hasItem(store.getMenuId())))
                    .andExpect(jsonPath("$.data[*].menuId").value(not(hasItem(root.getMenuId()))));
        } finally {
            menuService.removeByIds(Arrays.asList(root.getMenuId(), child.getMenuId(), store.getMenuId()));
        }
    }

    /**
     * Each menu gets a unique name and the same order number. Parent id 0 marks a top-level menu.
     */
    private static Menu menu(Integer parentId, String perms) {
        Menu menu = new Menu();
        menu.setMenuName(uniqueName());
        menu.setParentId(parentId);
        menu.setOrderNum(1);
        menu.setPerms(perms);
        return menu;
    }
}
