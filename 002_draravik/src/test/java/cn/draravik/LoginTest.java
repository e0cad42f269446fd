/*
 * Checks sign-in and how the protected pages treat the token that comes back. It covers a correct
 * password, a wrong one and a disabled account. It also covers a missing, malformed or deleted
 * token, a store account calling an admin-only page, and a store user whose store row has been
 * removed.
 */
package cn.draravik;

import cn.draravik.entity.po.SysUser;
import cn.draravik.service.TokenService;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Sign-in, the token every other call needs, and the rules it rests on.
 */
class LoginTest extends AdminTestBase {

    @Resource
    TokenService tokenService;

    @Test
    void adminSignsInThenCallsWithToken() throws Exception {
        String token = token("admin", "admin123");
        call(get("/pc/admin/menuList"), token).andExpect(jsonPath("$.code").value(200));
        // The same token is accepted both bare and with a "Bearer " prefix, so both header forms
        // must keep working.
        call(get("/pc/admin/menuList"), "Bearer " + token).andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void wrongPasswordAndDisabledAccountAreRefused() throws Exception {
        login("admin", "wrong-pw").andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.data.token").doesNotExist());
        // A fresh account created with the disabled status signs in with the correct shared
        // password, so the refusal can only come from the status check.
        String disabled = newUser("ROLE_ADMIN", null, "disable").getUsername();
        login(disabled, PASSWORD).andExpect(jsonPath("$.message").value("账号被禁用"));
    }

    @Test
    void missingBadOrExpiredTokenGets401() throws Exception {
        mockMvc.perform(get("/pc/admin/menuList")).andExpect(jsonPath("$.code").value(401));
        call(get("/pc/admin/menuList"), "not-a-token").andExpect(jsonPath("$.code").value(401));

        // A token that was valid a moment ago is used here, so the 401 at the end comes from the
        // deleted login entry and not from a malformed token.
        String token = token("admin", "admin123");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(tokenHeader, token);
        // The mock request carries the token in the configured header so that TokenService can
        // resolve the login user. Deleting that entry by its key makes the still well-formed token
        // fail like an expired one.
        tokenService.delLoginUser(tokenService.getLoginUser(request).getToken());
        call(get("/pc/admin/menuList"), token).andExpect(jsonPath("$.code").value(401));
    }

    @Test
    void storeUserSignsInButIsRefusedAdminOnlyEndpoint() throws Exception {
        String token = token(newStoreUser().getUsername(), PASSWORD);
        call(get("/pc/store/menuList"), token).andExpect(jsonPath("$.code").value(200));
        // 403 and not 401: the token is valid, but a store role may not reach the admin page.
        call(get("/pc/admin/menuList"), token).andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void storeUserWhoseStoreIsGoneStillSignsIn() throws Exception {
        SysUser user = newStoreUser();
        storeService.removeById(user.getStoreId());
        login(user.getUsername(), PASSWORD).andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data.token").isNotEmpty());
    }
}
