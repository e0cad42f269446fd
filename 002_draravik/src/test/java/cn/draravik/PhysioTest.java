/*
 * Checks physiotherapist management through the store and admin endpoints. A store user may only
 * see and change physiotherapists of its own store, while the admin adds, lists, edits, disables
 * and reviews them. Stores come from newStoreUser, and fixtures that must bypass the endpoints are
 * written through PhysioService. Results are read back with byTel, because the endpoints answer
 * only true or a message. Phone numbers serve as the lookup key, so each test makes fresh ones and
 * removes the rows it saved.
 */
package cn.draravik;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.SysUser;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.service.PhysioService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Store physiotherapists and physiotherapists (admin): who may touch which, phone numbers
 * taken once, review.
 */
class PhysioTest extends AdminTestBase {

    @Resource
    PhysioService physioService;

    @Resource
    MobileAppUserMapper appUserMapper;

    /**
     * Drops the first character of uniqueName and prefixes 137, giving a phone-like string that
     * differs per call.
     */
    static String phone() {
        return "137" + uniqueName().substring(1);
    }

    /**
     * Looks a physio up by phone. This relies on each phone from phone() being held by a single
     * row.
     */
    private JkPhysio byTel(String tel) {
        return physioService.getOne(new LambdaQueryWrapper<JkPhysio>().eq(JkPhysio::getPhysioTel, tel));
    }

    @Test
    void storeAddsListsEditsAndDeletesOnlyItsOwnPhysios() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        String tel = phone();
        // The body asks for storeId -5 and audit 1. The assertions below expect the caller's own
        // store id and audit 0, so a store can set neither field.
        call(json(post("/pc/store/addPhysio"), "{\"physioName\":\"" + tel + "\",\"physioTel\":\"" + tel + "\",\"storeId\":-5,\"audit\":1}"), token)
                .andExpect(jsonPath("$.data").value(true));
        JkPhysio own = byTel(tel);
        assertThat(own.getStoreId()).isEqualTo(store.getStoreId());
        assertThat(own.getAudit()).isZero();
        // A physio of another store, saved directly. The store user must neither list nor change
        // it.
        JkPhysio other = new JkPhysio();
        other.setStoreId(newStoreUser().getStoreId());
        other.setPhysioTel(phone());
        physioService.save(other);

        // An empty query must return only the own physio, with total 1, even though other exists.
        call(json(post("/pc/store/physioList"), "{\"queryBody\":{}}"), token)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].id").value(own.getId()));
        // The keyword matches the own physio, but the creation-time window lies far in the past,
        // so nothing is counted.
        call(json(post("/pc/store/physioList"), "{\"queryBody\":{\"keyword\":\"" + tel + "\",\"searchStartTime\":\"2000-01-01 00:00:00\",\"searchEndTime\":\"2001-01-01 00:00:00\"}}"), token)
                .andExpect(jsonPath("$.data.total").value(0));
        // A store may rename its physio, but audit sent as 1 is still stored as 0.
        call(json(post("/pc/store/editPhysio"), "{\"id\":" + own.getId() + ",\"physioName\":\"renamed\",\"audit\":1}"), token)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(physioService.getById(own.getId()).getPhysioName()).isEqualTo("renamed");
        assertThat(physioService.getById(own.getId()).getAudit()).isZero();

        // Editing or deleting another store's physio answers code 403, and only the own delete
        // succeeds.
        call(json(post("/pc/store/editPhysio"), "{\"id\":" + other.getId() + ",\"physioName\":\"x\"}"), token)
                .andExpect(jsonPath("$.code").value(403));
        call(post("/pc/store/deletePhysio").param("id", other.getId().toString()), token).andExpect(jsonPath("$.code").value(403));
        call(post("/pc/store/deletePhysio").param("id", own.getId().toString()), token).andExpect(jsonPath("$.data").value(true));
        assertThat(physioService.getById(own.getId())).isNull();
        // other was saved outside the endpoints, so the test removes it itself.
        physioService.removeById(other.getId());
    }

    @Test
    void adminAddsListsEditsAndReviewsPhysios() throws Exception {
        String admin = token("admin", "admin123");
        Integer storeId = newStoreUser().getStoreId();
        String tel = phone();
        call(json(post("/pc/admin/addPhysio"), "{\"physioName\":\"p" + tel + "\",\"physioTel\":\"" + tel + "\",\"storeId\":" + storeId + "}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        // Reusing the same phone fails with the already-registered message, even though no name is
        // given.
        call(json(post("/pc/admin/addPhysio"), "{\"physioTel\":\"" + tel + "\",\"storeId\":" + storeId + "}"), admin)
                .andExpect(jsonPath("$.message").value("该手机号已被其他理疗师注册"));
        JkPhysio physio = byTel(tel);
        // The admin listing adds the store name, which is compared with the stored store record.
        call(json(post("/pc/admin/physioList"), "{\"queryBody\":{\"keyword\":\"" + tel + "\",\"storeId\":" + storeId + "}}"), admin)
                .andExpect(jsonPath("$.data.records[0].id").value(physio.getId()))
                .andExpect(jsonPath("$.data.records[0].storeName").value(storeService.getById(storeId).getStoreName()));
        call(post("/pc/admin/editPhysioStatus").param("id", physio.getId().toString()).param("status", "禁用"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(physioService.getById(physio.getId()).getStatus()).isEqualTo("禁用");

        // An app account of type P holds the physio's current phone. After the admin changes the
        // phone, that account must read type C.
        MobileAppUser appUser = new MobileAppUser();
        appUser.setPhoneNumber(tel);
        appUser.setUserType("P");
        appUserMapper.insert(appUser);
        String newTel = phone();
        call(json(post("/pc/admin/editPhysio"), "{\"id\":" + physio.getId() + ",\"physioTel\":\"" + newTel + "\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(appUserMapper.selectById(appUser.getId()).getUserType()).isEqualTo("C");
        // Sending the now-current phone again still succeeds, so a physio's own phone is not
        // treated as taken.
        call(json(post("/pc/admin/editPhysio"), "{\"id\":" + physio.getId() + ",\"physioTel\":\"" + newTel + "\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));

        // Review status 2 stores the reject reason. The listing filtered by audit 2 shows it,
        // while the same keyword without an audit filter returns total 0 for this rejected entry.
        call(json(post("/pc/admin/review").param("status", "2"), "{\"id\":" + physio.getId() + ",\"rejectReason\":\"证件不清\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        call(json(post("/pc/admin/physioList"), "{\"queryBody\":{\"keyword\":\"" + newTel + "\",\"audit\":2}}"), admin)
                .andExpect(jsonPath("$.data.records[0].rejectReason").value("证件不清"));
        call(json(post("/pc/admin/physioList"), "{\"queryBody\":{\"keyword\":\"" + newTel + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(0));
        // Status 1 approves. The response is not checked, only the stored audit value of 1.
        call(json(post("/pc/admin/review").param("status", "1"), "{\"id\":" + physio.getId() + "}"), admin);
        assertThat(physioService.getById(physio.getId()).getAudit()).isEqualTo(1);

        // the phone signed in on the app, which makes a customer (user_type C)
        MobileAppUser customer = new MobileAppUser();
        customer.setPhoneNumber(newTel);
        customer.setUserType("C");
        // A customer account of type C on the current phone must still be C after the phone
        // changes again.
        appUserMapper.insert(customer);
        call(json(post("/pc/admin/editPhysio"), "{\"id\":" + physio.getId() + ",\"physioTel\":\"" + phone() + "\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(appUserMapper.selectById(customer.getId()).getUserType()).isEqualTo("C");
        physioService.removeById(physio.getId());
    }

    @Test
    void adminListsAPhysioWithoutAStore() throws Exception {
        // A physio with no store id but audit 1 must still appear in the admin listing by keyword.
        JkPhysio physio = new JkPhysio();
        physio.setPhysioTel(phone());
        physio.setAudit(1);
        physioService.save(physio);
        call(json(post("/pc/admin/physioList"), "{\"queryBody\":{\"keyword\":\"" + physio.getPhysioTel() + "\"}}"), token("admin", "admin123"))
                .andExpect(jsonPath("$.data.records[0].id").value(physio.getId()));
        physioService.removeById(physio.getId());
    }
}
