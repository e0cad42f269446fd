/*
 * Runs scheduled device maintenance jobs and a Redis-backed delayed status check.
 * addAbnormalDeviceTask puts a device id into a sorted set, scored with a due time one hour ahead.
 * processAbnormalDeviceTask polls every 10 seconds for due ids, sets matching devices to operating
 * status 2 and drops each id from the set. The other jobs decrement usable days at midnight, close
 * usage records and reset abnormal devices every 10 seconds, and clear the treat status of devices
 * with treatment records older than 30 minutes. Every scheduled job except the queue poll skips
 * its work when the active profile is "dev".
 */
package cn.draravik.task;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.UserDeviceTreatRecord;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.UserDeviceTreatRecordMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DeviceTask {
    private static final Logger log = LoggerFactory.getLogger(DeviceTask.class);

    @Resource
    private DeviceMapper deviceMapper;

    /**
     * Raw type, so the range result is assigned to Set<String> unchecked; that assignment holds
     * because addAbnormalDeviceTask only stores String ids.
     */
    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    @Resource
    private DeviceUsageRecordMapper usageRecordMapper;

    @Resource
    private UserDeviceTreatRecordMapper treatRecordMapper;

    /**
     * Compared to "dev" by exact equality, so a value such as "dev,local" does not skip the jobs.
     */
    @Value("${spring.profiles.active}")
    private String active;

    // Redis有序集合，存储待检查的设备，score为到期检查时间
    private static final String QUEUE_KEY = "device:status:delay";

    // 延迟1小时
    private static final long DELAY_TIME = 60 * 60 * 1000L;

    /**
     * 每天0点执行，更新可使用时间信息
     */
    @Scheduled(cron = "0 0 0 * * *")
    public void stopDevice(){
        if(active!=null && active.equals("dev")) return;;
        log.info("时间：{}，执行设备可使用天数减一", DateUtil.now());
        deviceMapper.reduceDay();
    }

    /**
     * 加入设备异常状态监控
     *
     * @param deviceId
     */
    public void addAbnormalDeviceTask(String deviceId) {
        // The score is the due time. Added at t=1,000,000 ms, an id gets 4,600,000 and is first
        // picked by a poll whose now is at least that, at most about 10 s after the hour.
        // Re-adding an id only moves its score, since set members are unique.
        redisTemplate.opsForZSet().add(QUEUE_KEY, deviceId, System.currentTimeMillis() + DELAY_TIME);
    }

    /**
     * 处理异常设备状态
     */
    @Scheduled(fixedRate = 10000)
    public void processAbnormalDeviceTask() {
        // 取出score不大于当前时间戳的设备，每次最多50个
        long now = System.currentTimeMillis();
        // Offset 0 and count 50 over ascending scores return the earliest-due ids first; any
        // beyond 50 wait for later polls.
        Set<String> abnormalDevices = redisTemplate.opsForZSet().rangeByScore(QUEUE_KEY, 0, now, 0, 50);
        if (CollectionUtils.isEmpty(abnormalDevices)) {
            return;
        }
        for (String abnormalDevice : abnormalDevices) {
            Device device = deviceMapper.selectById(abnormalDevice);
            // 运行状态为0且mo不为4时，将运行状态改为2
            if(!Objects.isNull(device) && device.getOperatingStatus()==0 && !"4".equals(device.getMo())) {
                device.setOperatingStatus(2);
                deviceMapper.updateById(device);
                // The id is removed in both branches, so each due id is checked exactly once and
                // is not retried.
                redisTemplate.opsForZSet().remove(QUEUE_KEY, abnormalDevice);
            }else {
                redisTemplate.opsForZSet().remove(QUEUE_KEY, abnormalDevice);
            }
        }
    }

    /**
     * 每10s同步一次设备信息
     */
    @Scheduled(fixedRate = 10000)
    public void updateDeviceTask(){
        if(active!=null && active.equals("dev")) return;;
        log.info("执行非正常关机的设备巡查......");
        List<Device> deviceList = deviceMapper.selectAbnormalDevice();
        // 将设备id截取出来到一个集合
        List<String> deviceIds = deviceList.stream().map(Device::getDeviceId).collect(Collectors.toList());
        // An empty list skips only the record close; updateAbnormalDevice still runs on every
        // pass.
        if(CollectionUtils.isNotEmpty(deviceIds)){
            // 关闭异常设备的使用记录
            usageRecordMapper.closeAbnormalRecord(deviceIds);
        }
        deviceMapper.updateAbnormalDevice();
    }

    /**
     * 每两分钟同步一次设备治疗信息
     */
    @Scheduled(fixedRate = 2*60*1000)
    public void updateTreatDevice(){
        if(active!=null && active.equals("dev")) return;
        try {
            // Cutoff is 30 minutes before now: at 10:00, records created before 09:30 qualify.
            DateTime dateTime = DateUtil.offsetMinute(new Date(), -30);
            List<UserDeviceTreatRecord> userDeviceTreatRecords = treatRecordMapper.selectList(new LambdaQueryWrapper<UserDeviceTreatRecord>()
                    .lt(UserDeviceTreatRecord::getCreateTime, dateTime));
            // distinct makes a device with several old records get a single update.
            List<String> deviceIds = userDeviceTreatRecords.stream().map(UserDeviceTreatRecord::getDeviceId).distinct().collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(deviceIds)){
                for (String deviceId : deviceIds) {
                    // A new entity carrying only the id and a treat status of 0 is written for
                    // each device.
                    Device device = new Device();
                    device.setDeviceId(deviceId);
                    device.setTreatStatus(0);
                    deviceMapper.updateById(device);
                }
            }

        }catch (Exception e){
            log.error("更新设备治疗状态发生异常",e);
        }
    }
}
