package cn.draravik;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.UserFreeTrialInfo;
import cn.draravik.entity.po.UserTreatmentParameters;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.UserFreeTrialInfoMapper;
import cn.draravik.mapper.UserTreatmentParametersMapper;
import cn.draravik.service.PhysioService;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * App users, their free-trial details and write-off, and the treatment parameters of a device.
 */
class AppUserTest extends AdminTestBase {

    @Resource
    MobileAppUserMapper appUserMapper;

    @Resource
    UserFreeTrialInfoMapper trialMapper;

    @Resource
    UserTreatmentParametersMapper parametersMapper;

    @Resource
    PhysioService physioService;

    @Test
    void adminListsUsersReadsDetailsWritesOffAndLooksAtTreatments() throws Exception {
        String admin = token("admin", "admin123");
        JkPhysio physio = new JkPhysio();
        physio.setPhysioName(uniqueName());
        physioService.save(physio);
        Integer storeId = newStoreUser().getStoreId();
        MobileAppUser user = new MobileAppUser();
        user.setNickname(uniqueName());
        user.setPhoneNumber("138" + uniqueName().substring(1));
        user.setFreeTrial(1);
        user.setFirstPhysioId(physio.getId());
        user.setFirstStoreId(storeId);
        appUserMapper.insert(user);
        String id = user.getId().toString();

        call(json(post("/pc/wxUser/list"), "{\"queryBody\":{\"keyword\":\"" + user.getNickname() + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].phoneNumber").value(user.getPhoneNumber()));
        call(post("/pc/wxUser/writeOff").param("appUserId", id), admin)
                .andExpect(jsonPath("$.message").value("用户尚未填写首次免费体验信息，无法核销！"));

        UserFreeTrialInfo trial = new UserFreeTrialInfo();
        trial.setUserId(user.getId());
        trial.setSymptomPosition("颈");
        trial.setStrainLevel(2);
        trial.setRestrictedDegree(1);
        trial.setConsumptionLevel(3);
        trialMapper.insert(trial);
        call(get("/pc/wxUser/getUserDetails").param("appUserId", id), admin)
                .andExpect(jsonPath("$.data.strainLevel").value("中度"))
                .andExpect(jsonPath("$.data.restrict").value("轻度"))
                .andExpect(jsonPath("$.data.consumptionLevel").value("高"))
                .andExpect(jsonPath("$.data.firstPhysioName").value(physio.getPhysioName()))
                .andExpect(jsonPath("$.data.firstStoreName").value(storeService.getById(storeId).getStoreName()));
        call(post("/pc/wxUser/writeOff").param("appUserId", id), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(appUserMapper.selectById(user.getId()).getFreeTrial()).isZero();

        String deviceId = uniqueName();
        for (int status : new int[] {1, 0}) {
            UserTreatmentParameters parameters = new UserTreatmentParameters();
            parameters.setAppUserId(user.getId());
            parameters.setDeviceId(deviceId);
            parameters.setStatus(status);
            parametersMapper.insert(parameters);
        }
        call(get("/pc/userTreat/lookTreat").param("deviceId", deviceId), admin)
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].status").value(1));
        call(get("/pc/userTreat/lookTreat"), admin).andExpect(jsonPath("$.data.length()").value(0));
        physioService.removeById(physio.getId());
    }
}
