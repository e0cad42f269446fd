/*
 * Generates the daily schedules once a day at 02:00 through a single batch insert on the mapper,
 * skipping the run when the active profile is exactly "dev". Any exception from the insert is
 * logged rather than thrown, so the next attempt is the following day's run.
 */
package cn.draravik.task;

import cn.draravik.mapper.DailySchedulesMapper;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class PhysioDailySchedulesTask {
    private static final Logger log = LoggerFactory.getLogger(PhysioDailySchedulesTask.class);
    @Resource
    private DailySchedulesMapper dailySchedulesMapper;

    @Value("${spring.profiles.active}")
    private String active;

    /** 定时任务 每天2点生成排班 */
    @Scheduled(cron = "0 0 2 * * ?")
    public void generateDailySchedules(){
        if(active!=null && active.equals("dev")) return;;
        log.info("开始执行生成排班定时任务");
        try {
            dailySchedulesMapper.batchInsertDailySchedules();
        }catch (Exception e){
            log.error("生成排班定时任务执行失败",e);
        }
    }
}
