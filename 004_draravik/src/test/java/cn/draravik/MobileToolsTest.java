/*
 * Exercises the mobile clinic log, inventory, running-consultation and module endpoints, seeding
 * data either through the mappers or through the endpoints themselves. Rows created through an
 * endpoint are unknown to saved, so the tests delete them directly or through the delete endpoint.
 * The module test signs in only after creating its modules. It then switches the same user to the
 * physio role, so the menu it checks changes between calls.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.AppletModule;
import cn.draravik.entity.po.ClinicWorkLog;
import cn.draravik.entity.po.InventoryStatistics;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.ModulePerms;
import cn.draravik.entity.po.RunConsultation;
import cn.draravik.mapper.AppletModuleMapper;
import cn.draravik.mapper.ClinicWorkLogMapper;
import cn.draravik.mapper.InventoryStatisticsMapper;
import cn.draravik.mapper.ModulePermsMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.mapper.RunConsultationMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Clinic work log and inventory, running consultations, module menu by role.
 */
class MobileToolsTest extends MobileTestBase {

    @Resource
    ClinicWorkLogMapper logMapper;
    @Resource
    InventoryStatisticsMapper inventoryMapper;
    @Resource
    RunConsultationMapper runConsultationMapper;
    @Resource
    AppletModuleMapper moduleMapper;
    @Resource
    ModulePermsMapper permsMapper;
    @Resource
    PhysioMapper physioMapper;

    @Test
    void workLogAndInventory() {
        String token = signIn();
        String name = unique();
        // The log is created through the endpoint, then found by its unique name to learn its id.
        post("/mobileApp/clinic/addLog", token, Map.of("name", name, "phoneNumber", "13800000000"));
        JSONArray logs = post("/mobileApp/clinic/list", token, Map.of("queryBody", Map.of("name", name)))
                .getJSONObject("data").getJSONArray("records");
        assertThat(logs).hasSize(1);
        // createTime is expected as the bare date, in the yyyy-MM-dd form that LocalDate.toString
        // gives.
        assertThat(logs.getJSONObject(0).getString("createTime")).isEqualTo(LocalDate.now().toString());
        Integer logId = logs.getJSONObject(0).getInteger("id");
        post("/mobileApp/clinic/editLog", token, Map.of("id", logId, "name", name + "改"));
        // The edit is read back through the mapper rather than the endpoint.
        assertThat(logMapper.selectById(logId).getName()).isEqualTo(name + "改");
        // An empty queryBody applies no filter, so at least the row just created counts toward the
        // total.
        assertThat(post("/mobileApp/clinic/list", token, Map.of("queryBody", Map.of())).getJSONObject("data").getInteger("total")).isPositive();
        // Removed by hand because it was not created through saved.
        logMapper.deleteById(logId);

        String product = unique();
        // 10 in stock and 3 out is expected to store a remaining quantity of 7, computed by the
        // server.
        post("/mobileApp/inventory/addStatistics", token,
                Map.of("type", 1, "productName", product, "quantityInStock", 10, "outboundQuantity", 3));
        Map<String, Object> query = Map.of("currentPage", 1, "pageSize", 10, "queryBody", Map.of("type", 1, "productName", product));
        JSONObject row = post("/mobileApp/inventory/getStatistics", token, query).getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertThat(row.getInteger("remainingQuantity")).isEqualTo(7);
        Integer rowId = row.getInteger("id");
        // Updating to 4 out recomputes the remainder as 10 − 4 = 6.
        post("/mobileApp/inventory/updateStatistics", token, Map.of("id", rowId, "quantityInStock", 10, "outboundQuantity", 4));
        assertThat(inventoryMapper.selectById(rowId).getRemainingQuantity()).isEqualTo(6);
        // Deleting through the endpoint is what removes this row, and the null check confirms it.
        post("/mobileApp/inventory/deleteStatistics?id=" + rowId, token, null);
        assertThat(inventoryMapper.selectById(rowId)).isNull();
    }

    @Test
    void runningConsultationsMergeWithoutRepeats() {
        String token = signIn();
        // Both share the conclusion "髌腱炎" but differ in lesion and plan.
        RunConsultation knee = consultation("膝痛", "髌腱炎", "休息");
        RunConsultation shin = consultation("胫骨痛", "髌腱炎", "冰敷");
        assertThat(get("/mobileApp/running/getRunConsults?currentPage=1&pageSize=10", token)
                .getJSONObject("data").getInteger("total")).isGreaterThanOrEqualTo(2);
        // Lesions are expected joined by ";", the shared conclusion once, and plans joined by a
        // newline, in the order of the id list.
        JSONObject merged = post("/mobileApp/running/getRunConsultByIds", token, List.of(knee.getId(), shin.getId())).getJSONObject("data");
        assertThat(merged.getString("lesion")).isEqualTo("膝痛;胫骨痛");
        assertThat(merged.getString("conclusion")).isEqualTo("髌腱炎");
        assertThat(merged.getString("plan")).isEqualTo("休息\n冰敷");
        // An empty id list is rejected with a message instead of producing an empty merge.
        assertThat(post("/mobileApp/running/getRunConsultByIds", token, List.of()).getString("message")).isEqualTo("参数ids不能为空");
    }

    @Test
    void modulesFollowTheUsersRole() {
        // The customer module on APP is the baseline; the other two each differ from it in one
        // field, the staff business type or the mini-program platform.
        AppletModule forCustomers = module("APP", "C");
        AppletModule forStaff = module("APP", "P");
        AppletModule inMiniProgram = module("WECHAT_MP", "C");

        // Without a token, the APP customer menu is expected.
        assertThat(moduleIds(get("/mobileApp/module/getModule", null)))
                .contains(forCustomers.getId()).doesNotContain(forStaff.getId(), inMiniProgram.getId());
        String phone = newPhone();
        String token = signIn(phone);
        assertThat(moduleIds(get("/mobileApp/module/getModule", token))).contains(forCustomers.getId()).doesNotContain(forStaff.getId());
        JkPhysio physio = new JkPhysio();
        physio.setPhysioTel(phone);
        // A physio row with the user's phone is what lets the switch to type P succeed.
        saved(physioMapper, physio);
        post("/mobileApp/user/switchIdType?type=P", token, null);
        assertThat(moduleIds(get("/mobileApp/module/getModule", token))).contains(forStaff.getId()).doesNotContain(forCustomers.getId());
    }

    private static List<Integer> moduleIds(JSONObject answer) {
        return answer.getJSONArray("data").stream().map(m -> ((JSONObject) m).getInteger("id")).collect(Collectors.toList());
    }

    /**
     * Saves the module first so its generated id can go into the perms row; reverse cleanup then
     * deletes the perms row before the module.
     */
    private AppletModule module(String platform, String business) {
        AppletModule module = new AppletModule();
        module.setName(unique());
        saved(moduleMapper, module);
        ModulePerms perms = new ModulePerms();
        perms.setModuleId(module.getId());
        perms.setPlatformType(platform);
        perms.setBusinessType(business);
        saved(permsMapper, perms);
        return module;
    }

    private RunConsultation consultation(String lesion, String conclusion, String plan) {
        RunConsultation consultation = new RunConsultation();
        consultation.setLesion(lesion);
        consultation.setConclusion(conclusion);
        consultation.setPlan(plan);
        return saved(runConsultationMapper, consultation);
    }
}
