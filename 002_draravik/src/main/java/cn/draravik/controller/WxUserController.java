/*
 * Serves the mobile-app user screens under /pc/wxUser, reading MobileAppUser rows and their first
 * free-trial records through MyBatis-Plus mappers. The admin-only list endpoint pages users with
 * optional id and keyword filters. getUserDetails joins a user with its first physio and store
 * names and turns the trial record's numeric levels into text labels. writeOff marks a user's free
 * trial as used, but only once a trial record exists for that user.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.UserFreeTrialInfo;
import cn.draravik.entity.vo.AppUserDetailsVO;
import cn.draravik.entity.vo.MobileAppUserVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.JkPhysioMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.StoreMapper;
import cn.draravik.mapper.UserFreeTrialInfoMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/wxUser")
public class WxUserController {

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    @Resource
    private UserFreeTrialInfoMapper userFreeTrialInfoMapper;

    @Resource
    private JkPhysioMapper jkPhysioMapper;

    @Resource
    private StoreMapper storeMapper;

    @PostMapping("/list")
    @PreAuthorize("hasRole('ADMIN')")
    public Page<MobileAppUser> list(@RequestBody UniPage<MobileAppUserVO> uniPage) {
        Page<MobileAppUser> page = uniPage.getPage();
        // The keyword conditions are wrapped in and(...), which gives id = ? AND (phoneNumber =
        // keyword OR nickname LIKE %keyword%); for keyword "138" a user matches by exact phone
        // "138" or by any nickname containing "138".
        LambdaQueryWrapper<MobileAppUser> queryWrapper = uniPage.buildQueryWrapper(query -> {
            boolean hasKeyword = StringUtils.isNotBlank(query.getKeyword());
            return new LambdaQueryWrapper<MobileAppUser>()
                    .eq(query.getId()!=null, MobileAppUser::getId,query.getId())
                    .and(hasKeyword, w -> w.eq(hasKeyword, MobileAppUser::getPhoneNumber, query.getKeyword()).or()
                            .like(hasKeyword, MobileAppUser::getNickname, query.getKeyword()));
        });
        return  mobileAppUserMapper.selectPage(page, queryWrapper);
    }


    @GetMapping("/getUserDetails")
    public AppUserDetailsVO getUserDetails(@RequestParam("appUserId") Integer appUserId) {
        // The trial record is looked up by user id; selectOne returns null when none exists, which
        // is handled after the user check.
        UserFreeTrialInfo userFreeTrialInfo = userFreeTrialInfoMapper.selectOne(new LambdaQueryWrapper<UserFreeTrialInfo>()
                .eq(UserFreeTrialInfo::getUserId, appUserId));
        MobileAppUser user = mobileAppUserMapper.selectById(appUserId);
        // A missing user ends the request with an error even when a trial record was found.
        if (Objects.isNull(user)) {
            throw new ServiceException("用户不存在");
        }
        AppUserDetailsVO vo = new AppUserDetailsVO();
        // Physio and store names are filled in only when both first ids are set, and the fetched
        // rows are dereferenced directly.
        if(user.getFirstPhysioId()!=null && user.getFirstStoreId()!=null){
            JkPhysio jkPhysio = jkPhysioMapper.selectById(user.getFirstPhysioId());
            JkStore jkStore = storeMapper.selectById(user.getFirstStoreId());
            vo.setFirstPhysioName(jkPhysio.getPhysioName());
            vo.setFirstStoreName(jkStore.getStoreName());
        }
        // Without a trial record the view holds only the physio and store names.
        if(Objects.isNull(userFreeTrialInfo)){
            return vo;
        }
        vo.setSymptomPosition(userFreeTrialInfo.getSymptomPosition());
        // Codes 1 to 3 map to mild, moderate and severe labels; any other code, or null, yields a
        // null label because map lookup finds nothing.
        Map<Integer,String> castLevelMap = new HashMap<>();
        castLevelMap.put(1,"轻度");
        castLevelMap.put(2,"中度");
        castLevelMap.put(3,"重度");
        vo.setStrainLevel(castLevelMap.get(userFreeTrialInfo.getStrainLevel()));
        vo.setRestrict(castLevelMap.get(userFreeTrialInfo.getRestrictedDegree()));
        // The same keys 1 to 3 are refilled with the low, medium and high scale used for
        // consumption level, so a consumptionLevel of 2 maps to 中 while a strainLevel of 2 maps to
        // 中度.
        castLevelMap.clear();
        castLevelMap.put(1,"低");
        castLevelMap.put(2,"中");
        castLevelMap.put(3,"高");
        vo.setConsumptionLevel(castLevelMap.get(userFreeTrialInfo.getConsumptionLevel()));
        return vo;
    }

    @PostMapping("/writeOff")
    public ResultData writeOff(@RequestParam("appUserId") Integer appUserId) {
        UserFreeTrialInfo userFreeTrialInfo = userFreeTrialInfoMapper.selectOne(new LambdaQueryWrapper<UserFreeTrialInfo>()
                .eq(UserFreeTrialInfo::getUserId, appUserId));
        // Write-off requires a trial record first; without one the request fails with an error.
        if(Objects.isNull(userFreeTrialInfo)){
            throw new ServiceException("用户尚未填写首次免费体验信息，无法核销！");
        }
        // A sparse entity holding only id and freeTrial = 0 is sent to updateById, so the user row
        // is not loaded before the write.
        MobileAppUser user = new MobileAppUser();
        user.setId(appUserId);
        user.setFreeTrial(0);
        mobileAppUserMapper.updateById(user);
        return ResultData.success();
    }

}
