/*
 * Calls the mapper's treatment-parameter delete once a minute. It runs in every profile, since no
 * active-profile value is read here.
 */
package cn.draravik.task;

import cn.draravik.mapper.UserTreatmentParametersMapper;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class UserTreatTask {

    private static final Logger log = LoggerFactory.getLogger(UserTreatTask.class);

    @Resource
    private UserTreatmentParametersMapper userTreatmentParametersMapper;

    /**
     * 每1分钟,清理一次用户治疗参数
     */
    @Scheduled(fixedRate = 1*60*1000)
    public void deleteUserTreat() {
         userTreatmentParametersMapper.deleteTreat();
    }
}
