/*
 * Exercises the admin-user endpoints under BASE: creating, listing, editing, changing passwords
 * and deleting, and what each role may do. Tests sign in either as the built-in admin or as users
 * made by newUser and newStoreUser, and then read rows back through sysUserService to confirm that
 * refused calls changed nothing. editPwd is checked for a wrong original password, another user's
 * id, the admin account itself, and a store user changing its own password.
 */
package cn.draravik;

import cn.draravik.entity.po.SysUser;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Admin accounts, then editPwd's checks, duplicate names and who the list shows.
 */
class SysUserTest extends AdminTestBase {

    private static final String BASE = "/pc/admin/sysUser/";

    @Test
    void adminAddsListsEditsChangesPasswordAndDeletes() throws Exception {
        String admin = token("admin", "admin123");
        String name = uniqueName();
        call(json(post(BASE + "addSysUser"), "{\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\",\"dept\":\"ops\"}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        // A user made through addSysUser gets ROLE_ADMIN; its id is then read from the raw JSON
        // page, since the later calls need it.
        String page = call(json(post(BASE + "getSysUsers"), "{\"queryBody\":{\"username\":\"" + name + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].role").value("ROLE_ADMIN"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        Integer id = JsonPath.read(page, "$.data.records[0].id");

        call(json(post(BASE + "editSysUser"), "{\"id\":" + id + ",\"dept\":\"ops2\"}"), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(sysUserService.getById(id).getDept()).isEqualTo("ops2");

        // The admin sends no originalPassword here, and the change still goes through, as the
        // login with the new password shows.
        call(json(post(BASE + "editPwd"), "{\"id\":" + id + ",\"newPassword\":\"new12345\"}"), admin).andExpect(jsonPath("$.code").value(200));
        login(name, "new12345").andExpect(jsonPath("$.code").value(200));

        call(get(BASE + "deleteSysUser").param("id", id.toString()), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(sysUserService.getById(id)).isNull();
    }

    @Test
    void editPwdChecks() throws Exception {
        SysUser user = newUser("ROLE_ADMIN", null, null);
        SysUser other = newUser("ROLE_ADMIN", null, null);
        String token = token(user.getUsername(), PASSWORD);
        call(json(post(BASE + "editPwd"), "{\"id\":" + user.getId() + ",\"originalPassword\":\"wrong\",\"newPassword\":\"x1234567\"}"), token)
                .andExpect(jsonPath("$.message").value("您输入的原始密码不正确！"));
        call(json(post(BASE + "editPwd"), "{\"id\":" + other.getId() + ",\"originalPassword\":\"" + PASSWORD + "\",\"newPassword\":\"x1234567\"}"), token)
                .andExpect(jsonPath("$.message").value("您无权修改他人密码！"));
        // Even the admin, signed in as itself, is refused a password change on the admin account.
        call(json(post(BASE + "editPwd"), "{\"id\":" + sysUserService.lambdaQuery().eq(SysUser::getUsername, "admin").one().getId() + ",\"newPassword\":\"x1234567\"}"), token("admin", "admin123"))
                .andExpect(jsonPath("$.message").value("无权修改admin账户"));

        SysUser store = newStoreUser();
        call(json(post(BASE + "editPwd"), "{\"id\":" + store.getId() + ",\"originalPassword\":\"" + PASSWORD + "\",\"newPassword\":\"x1234567\"}"), token(store.getUsername(), PASSWORD))
                .andExpect(jsonPath("$.code").value(200));
        // A store user changing its own password keeps a null role, so editPwd grants no role on
        // the way.
        assertThat(sysUserService.getById(store.getId()).getRole()).isNull();
    }

    @Test
    void editSysUserOfAnotherAccountIsRefused() throws Exception {
        SysUser store = newStoreUser();
        SysUser other = newStoreUser();
        call(json(post(BASE + "editSysUser"), "{\"id\":" + other.getId() + ",\"dept\":\"taken\"}"), token(store.getUsername(), PASSWORD))
                .andExpect(jsonPath("$.message").value("您无权修改他人账号！"));
        assertThat(sysUserService.getById(other.getId()).getDept()).isNull();
        // The reply is not checked; what matters is that a store user asking for ROLE_ADMIN on
        // itself still has a null role afterwards.
        call(json(post(BASE + "editSysUser"), "{\"id\":" + store.getId() + ",\"role\":\"ROLE_ADMIN\"}"), token(store.getUsername(), PASSWORD));
        assertThat(sysUserService.getById(store.getId()).getRole()).isNull();
        // Creating users is closed to store users altogether, which gives 403 rather than a
        // message.
        call(json(post(BASE + "addSysUser"), "{\"username\":\"" + uniqueName() + "\",\"password\":\"" + PASSWORD + "\"}"), token(store.getUsername(), PASSWORD))
                .andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void duplicateNameRefusedAndListShowsAdminsOnly() throws Exception {
        String admin = token("admin", "admin123");
        SysUser store = newStoreUser();
        // Names are unique across roles, so a store user's name is taken for new admin users as
        // well.
        call(json(post(BASE + "addSysUser"), "{\"username\":\"" + store.getUsername() + "\",\"password\":\"" + PASSWORD + "\"}"), admin)
                .andExpect(jsonPath("$.message").value("【" + store.getUsername() + "】用户名已存在"));
        // pageSize -1 asks for the whole list; store users must not show up in it, only admins.
        call(json(post(BASE + "getSysUsers"), "{\"pageSize\":-1,\"queryBody\":{}}"), admin)
                .andExpect(jsonPath("$.data.records[*].username").value(not(hasItem(store.getUsername()))));
    }
}
