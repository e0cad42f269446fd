/*
 * Returns the treatment-parameter rows of one device that have status 1, queried directly through
 * UserTreatmentParametersMapper.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.UserTreatmentParameters;
import cn.draravik.mapper.UserTreatmentParametersMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/userTreat")
public class UserTreatController {

    @Resource
    private UserTreatmentParametersMapper userTreatmentParametersMapper;

    @GetMapping("/lookTreat")
    public List<UserTreatmentParameters> lookTreat(@RequestParam(required = false, value = "deviceId") String deviceId) {
        // A missing or blank deviceId returns an empty list without querying, so the device
        // condition below is always present.
        if(StringUtils.isBlank(deviceId)){
            return new ArrayList<>();
        }
        // Both conditions are ANDed: status = 1 and deviceId equal to the given value.
        return userTreatmentParametersMapper.selectList(new LambdaQueryWrapper<UserTreatmentParameters>()
                .eq(UserTreatmentParameters::getStatus,1)
                .eq(UserTreatmentParameters::getDeviceId, deviceId));
    }


}
