/*
 * Covers the admin's store endpoints: adding a store with its login account, listing, echoing and
 * resetting the account, closing and editing, while a local server plays the geocoding host. The
 * static GEO server serves every test in the class and is stopped once at the end. Each store name
 * is recorded in names and, after each test, both the user and the store with that name are
 * removed, since addStore uses the same text for store name and username. Longitude and latitude
 * come from the location the played host returns.
 */
package cn.draravik;

import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysUser;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Stores and their login accounts; addStore geocodes the address through the host of map.url,
 * played here (test settings point it at port 19201).
 */
class StoreTest extends AdminTestBase {

    /**
     * Holds the decoded query of the latest geocode request, so a test can check which address and
     * key were sent.
     */
    static final AtomicReference<String> ASKED = new AtomicReference<>();

    /**
     * The address nowhere gets a successful reply with zero results; any other address resolves to
     * the single point 121.473701,31.230416 (longitude first, then latitude).
     */
    static final HttpServer GEO = serve(19201, "/v3/geocode/geo", exchange -> {
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        ASKED.set(query);
        return query.contains("address=nowhere")
                ? "{\"status\":\"1\",\"count\":\"0\",\"geocodes\":[]}"
                : "{\"status\":\"1\",\"count\":\"1\",\"geocodes\":[{\"location\":\"121.473701,31.230416\"}]}";
    });

    private final List<String> names = new ArrayList<>();

    @AfterAll
    static void stopGeo() {
        GEO.stop(0);
    }

    @AfterEach
    void removeStores() {
        // Each name serves as both the username and the store name, so one list cleans up both
        // tables.
        names.forEach(n -> {
            sysUserService.remove(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, n));
            storeService.remove(new LambdaQueryWrapper<JkStore>().eq(JkStore::getStoreName, n));
        });
    }

    /**
     * The username is the store name as well, so the new store's owner can log in with that name
     * and PASSWORD.
     */
    private String addStore(String admin, String address) throws Exception {
        String name = uniqueName();
        names.add(name);
        call(json(post("/pc/admin/addStore"), "{\"storeName\":\"" + name + "\",\"address\":\"" + address
                + "\",\"contactTel\":\"13800000000\",\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\"}"), admin)
                .andExpect(jsonPath("$.code").value(200));
        return name;
    }

    @Test
    void adminAddsListsEditsClosesAndSetsStoreAccount() throws Exception {
        String admin = token("admin", "admin123");
        String name = addStore(admin, "上海市黄浦区人民大道200号");
        // The geocode request must carry the address, URL-decoded here, and a key parameter.
        assertThat(ASKED.get()).contains("address=上海市黄浦区人民大道200号").contains("key=");
        JkStore store = storeService.getOne(new LambdaQueryWrapper<JkStore>().eq(JkStore::getStoreName, name));
        call(json(post("/pc/admin/storeList"), "{\"queryBody\":{\"keyword\":\"" + name + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].longitude").value("121.473701"))
                .andExpect(jsonPath("$.data.records[0].latitude").value("31.230416"));
        login(name, PASSWORD).andExpect(jsonPath("$.code").value(200));

        call(get("/pc/admin/echoAccount").param("storeId", store.getId().toString()), admin)
                .andExpect(jsonPath("$.data.sysUser.username").value(name))
                .andExpect(jsonPath("$.data.contactTel").value("13800000000"));
        // initAccount changes the password and the contact phone together; the new password is
        // proven by the login below and the phone by the store row at the end.
        call(json(post("/pc/admin/initAccount"), "{\"id\":" + store.getId() + ",\"username\":\"" + name
                + "\",\"password\":\"new12345\",\"contactTel\":\"13900000000\"}"), admin).andExpect(jsonPath("$.code").value(200));
        login(name, "new12345").andExpect(jsonPath("$.code").value(200));
        call(post("/pc/admin/closeOrOpen").param("storeId", store.getId().toString()).param("status", "0"), admin)
                .andExpect(jsonPath("$.code").value(200));
        // Editing to an address with no geocode result still succeeds.
        call(json(post("/pc/admin/editStore"), "{\"id\":" + store.getId() + ",\"storeName\":\"" + name + "\",\"address\":\"nowhere\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        JkStore edited = storeService.getById(store.getId());
        assertThat(edited.getStatus()).isEqualTo("0");
        assertThat(edited.getContactTel()).isEqualTo("13900000000");
        assertThat(edited.getAddress()).isEqualTo("nowhere");
        // Because nowhere has no result, the edit keeps the earlier longitude instead of clearing
        // it.
        assertThat(edited.getLongitude()).isEqualTo("121.473701");
    }

    @Test
    void unknownAddressLeavesNoPointAndInitAccountNeedsNameAndPassword() throws Exception {
        String admin = token("admin", "admin123");
        String name = addStore(admin, "nowhere");
        JkStore store = storeService.getOne(new LambdaQueryWrapper<JkStore>().eq(JkStore::getStoreName, name));
        // With no geocode result at creation there is no point to store, so longitude stays null.
        assertThat(store.getLongitude()).isNull();

        login(name, PASSWORD).andExpect(jsonPath("$.code").value(200));
        // Only the id is sent, so the missing username and password are named in the refusal.
        call(json(post("/pc/admin/initAccount"), "{\"id\":" + store.getId() + "}"), admin)
                .andExpect(jsonPath("$.message").value("账号密码必传"));
        // A keyword with no match is still a success with an empty page, total 0.
        call(json(post("/pc/admin/storeList"), "{\"queryBody\":{\"keyword\":\"no-such-store\"}}"), admin)
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void storeAccountNamesStayUnique() throws Exception {
        String admin = token("admin", "admin123");
        String name = addStore(admin, "nowhere");
        // A second store may not take a username that already exists, even under a different store
        // name.
        call(json(post("/pc/admin/addStore"), "{\"storeName\":\"x\",\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\"}"), admin)
                .andExpect(jsonPath("$.message").value("【" + name + "】用户名已存在"));
        SysUser other = newStoreUser();
        // initAccount on another store is held to the same rule, so renaming an account to a taken
        // name is refused too.
        call(json(post("/pc/admin/initAccount"), "{\"id\":" + other.getStoreId() + ",\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\"}"), admin)
                .andExpect(jsonPath("$.message").value("【" + name + "】用户名已存在"));
        assertThat(sysUserService.count(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, name))).isEqualTo(1);
        login(name, PASSWORD).andExpect(jsonPath("$.code").value(200));
    }
}
