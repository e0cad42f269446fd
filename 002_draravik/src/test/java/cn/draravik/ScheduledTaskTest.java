/*
 * Calls the scheduled-task methods of DeviceTask, PhysioDailySchedulesTask and UserTreatTask
 * directly, on rows each test inserts. It then reloads those rows to see what the task changed.
 * Before each test, the active field of the device and schedule tasks is set to prod through
 * reflection, and it is set back to dev afterwards. Device fixtures come from device(), which
 * always sets treatStatus 1. One test also seeds the device:status:delay sorted set in Redis
 * through the kryo template.
 */
package cn.draravik;

import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.TimeSlots;
import cn.draravik.entity.po.UserDeviceTreatRecord;
import cn.draravik.entity.po.UserTreatmentParameters;
import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.JkPhysioMapper;
import cn.draravik.mapper.TimeSlotsMapper;
import cn.draravik.mapper.UserDeviceTreatRecordMapper;
import cn.draravik.mapper.UserTreatmentParametersMapper;
import cn.draravik.task.DeviceTask;
import cn.draravik.task.PhysioDailySchedulesTask;
import cn.draravik.task.UserTreatTask;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Each scheduled task's method run once on rows the test writes. The device and schedule
 * tasks skip the dev profile the tests run on, so they are given another for the test.
 */
class ScheduledTaskTest extends AdminTestBase {

    @Resource
    DeviceTask deviceTask;

    @Resource
    PhysioDailySchedulesTask schedulesTask;

    @Resource
    UserTreatTask userTreatTask;

    @Resource
    DeviceUsageRecordMapper recordMapper;

    @Resource
    UserDeviceTreatRecordMapper treatRecordMapper;

    @Resource
    UserTreatmentParametersMapper parametersMapper;

    @Resource
    JkPhysioMapper physioMapper;

    @Resource
    TimeSlotsMapper slotsMapper;

    @Resource
    DailySchedulesMapper schedulesMapper;

    /**
     * Named template through which the test adds device ids to the delay set and reads their
     * scores back.
     */
    @Resource(name = "kryoRedisTemplate")
    RedisTemplate<Object, Object> redisTemplate;

    /**
     * Runs before every test, so both tasks see the prod profile and do their work. dev() restores
     * the usual value afterwards.
     */
    @BeforeEach
    void prod() {
        ReflectionTestUtils.setField(deviceTask, "active", "prod");
        ReflectionTestUtils.setField(schedulesTask, "active", "prod");
    }

    @AfterEach
    void dev() {
        ReflectionTestUtils.setField(deviceTask, "active", "dev");
        ReflectionTestUtils.setField(schedulesTask, "active", "dev");
    }

    /**
     * Creates a device with the given payment method, surplus, operating status and last run time.
     * treatStatus is always 1, so the treatment cleanup has a value to reset.
     */
    Device device(Integer paymentMethod, int surplus, Integer operatingStatus, LocalDateTime lastRun) {
        return newDevice(d -> {
            d.setPaymentMethod(paymentMethod);
            d.setSurplus(surplus);
            d.setOperatingStatus(operatingStatus);
            d.setLastRunTime(lastRun);
            d.setTreatStatus(1);
        });
    }

    /**
     * Opens a usage record for the device, flagged as started and begun an hour ago, for the
     * silent-device check to close or leave open.
     */
    DeviceUsageRecord openRecord(Device device) {
        DeviceUsageRecord record = new DeviceUsageRecord();
        record.setDeviceId(device.getDeviceId());
        record.setStartUseFlag("true");
        record.setStartTime(LocalDateTime.now().minusHours(1));
        recordMapper.insert(record);
        return record;
    }

    /**
     * Reads the device back from the database, since the tasks change rows there and not the
     * test's objects.
     */
    Device reload(Device device) {
        return deviceService.getById(device.getDeviceId());
    }

    @Test
    void midnightTakesADayOffDayPlansOnly() {
        // At midnight, payment method 1 loses one from its surplus, 3 becoming 2, while method 2
        // keeps its 3.
        Device days = device(1, 3, null, null);
        Device count = device(2, 3, null, null);
        deviceTask.stopDevice();
        assertThat(reload(days).getSurplus()).isEqualTo(2);
        assertThat(reload(count).getSurplus()).isEqualTo(3);
    }

    @Test
    void devicesSilentForOverAMinuteAreShutDownAbnormallyAndTheirUsageClosed() {
        // Last seen 70 seconds ago is past the one-minute limit, so status becomes 2. Its open
        // record gets flag false and an end time after its start. The device seen just now keeps
        // status 0 and an open record.
        Device silent = device(null, 0, 3, LocalDateTime.now().minusSeconds(70));
        Device alive = device(null, 0, 0, LocalDateTime.now());
        DeviceUsageRecord silentRecord = openRecord(silent);
        DeviceUsageRecord aliveRecord = openRecord(alive);
        deviceTask.updateDeviceTask();
        assertThat(reload(silent).getOperatingStatus()).isEqualTo(2);
        assertThat(recordMapper.selectById(silentRecord.getId()).getStartUseFlag()).isEqualTo("false");
        assertThat(recordMapper.selectById(silentRecord.getId()).getEndTime()).isAfter(silentRecord.getStartTime());
        assertThat(reload(alive).getOperatingStatus()).isZero();
        assertThat(recordMapper.selectById(aliveRecord.getId()).getStartUseFlag()).isEqualTo("true");
    }

    @Test
    void treatmentsOlderThanHalfAnHourEndAndDueRunningDevicesTurnAbnormal() {
        Device treated = device(null, 0, null, null);
        Device recent = device(null, 0, null, null);
        for (Device d : new Device[] {treated, recent}) {
            UserDeviceTreatRecord record = new UserDeviceTreatRecord();
            record.setDeviceId(d.getDeviceId());
            // The first record is 31 minutes old, past the half-hour cutoff, so its device's
            // treatStatus drops to 0. The one-minute-old record leaves its device at 1.
            record.setCreateTime(LocalDateTime.now().minusMinutes(d == treated ? 31 : 1));
            treatRecordMapper.insert(record);
        }
        deviceTask.updateTreatDevice();
        assertThat(reload(treated).getTreatStatus()).isZero();
        assertThat(reload(recent).getTreatStatus()).isEqualTo(1);
        // Removes both treatment records, so later runs of the task do not act on them.
        treatRecordMapper.delete(new LambdaQueryWrapper<UserDeviceTreatRecord>().in(UserDeviceTreatRecord::getDeviceId, treated.getDeviceId(), recent.getDeviceId()));

        Device running = device(null, 0, 0, null);
        Device poweredOff = device(null, 0, 0, null);
        // With mo set to 4, this device keeps status 0 even though its delay entry is due, while
        // running turns to 2. Both entries must leave the set.
        poweredOff.setMo("4");
        deviceService.updateById(poweredOff);
        // Scores are millisecond timestamps. One second in the past makes both entries due when
        // the task runs.
        long due = System.currentTimeMillis() - 1000;
        redisTemplate.opsForZSet().add("device:status:delay", running.getDeviceId(), due);
        redisTemplate.opsForZSet().add("device:status:delay", poweredOff.getDeviceId(), due);
        deviceTask.processAbnormalDeviceTask();
        assertThat(reload(running).getOperatingStatus()).isEqualTo(2);
        assertThat(reload(poweredOff).getOperatingStatus()).isZero();
        assertThat(redisTemplate.opsForZSet().score("device:status:delay", running.getDeviceId())).isNull();
        assertThat(redisTemplate.opsForZSet().score("device:status:delay", poweredOff.getDeviceId())).isNull();
    }

    @Test
    void eachActivePhysioGetsItsSlotsForTheComingWeekOnce() {
        TimeSlots slot = new TimeSlots();
        slot.setSlotCode(uniqueName());
        slot.setStartTime(LocalTime.of(6, 0));
        slot.setEndTime(LocalTime.of(7, 0));
        slotsMapper.insert(slot);
        JkPhysio active = physio("启用");
        JkPhysio stopped = physio("停用");

        // Running the generator twice checks that the second run adds nothing: each date still
        // holds one row per slot.
        schedulesTask.generateDailySchedules();
        schedulesTask.generateDailySchedules();
        List<DailySchedules> mine = schedulesMapper.selectList(new LambdaQueryWrapper<DailySchedules>()
                .eq(DailySchedules::getSlotCode, slot.getSlotCode()));
        // Only the physio with status 启用 gets rows for this slot. The one with 停用 gets none.
        assertThat(mine).extracting(DailySchedules::getPhysioId).containsOnly(active.getId().longValue());
        LocalDate today = LocalDate.now();
        // Seven dates, from today up to today plus six days, one row for each.
        assertThat(mine.stream().map(DailySchedules::getScheduleDate).collect(Collectors.toList()))
                .containsExactlyInAnyOrderElementsOf(today.datesUntil(today.plusDays(7)).collect(Collectors.toList()));
        // Every generated row has maxBookings 3, copied from the physio's per-slot limit,
        // bookedCount 0 and status available.
        assertThat(mine).allSatisfy(s -> assertThat(List.of(s.getMaxBookings(), s.getBookedCount(), s.getStatus()))
                .containsExactly(3, 0, "available"));
        // The active physio gets one row per slot per day, so its count is 7 times the number of
        // slots in the table.
        assertThat(schedulesMapper.selectCount(new LambdaQueryWrapper<DailySchedules>().eq(DailySchedules::getPhysioId, active.getId())))
                .isEqualTo(7 * slotsMapper.selectCount(null));

        // Removes the schedules, both physios and the slot, so later runs start without them.
        schedulesMapper.delete(new LambdaQueryWrapper<DailySchedules>().in(DailySchedules::getPhysioId, active.getId(), stopped.getId()));
        physioMapper.deleteById(active.getId());
        physioMapper.deleteById(stopped.getId());
        slotsMapper.deleteById(slot.getId());
    }

    /**
     * Inserts an audited physio with the given status and a limit of 3 bookings per slot.
     */
    JkPhysio physio(String status) {
        JkPhysio physio = new JkPhysio();
        physio.setPhysioName(uniqueName());
        physio.setAudit(1);
        physio.setStatus(status);
        physio.setMaxBookingsPerSlot(3);
        physioMapper.insert(physio);
        return physio;
    }

    @Test
    void userTreatCleanupDropsTheParametersVoidedAtPowerOff() {
        String deviceId = uniqueName();
        List<Integer> ids = new ArrayList<>();
        // One parameters row with status 0 and one with status 1 on the same device. The cleanup
        // must delete the first and keep the second.
        for (int status : new int[] {0, 1}) {
            UserTreatmentParameters parameters = new UserTreatmentParameters();
            parameters.setDeviceId(deviceId);
            parameters.setStatus(status);
            parametersMapper.insert(parameters);
            ids.add(parameters.getId());
        }
        userTreatTask.deleteUserTreat();
        assertThat(parametersMapper.selectBatchIds(ids)).extracting(UserTreatmentParameters::getStatus).containsExactly(1);
        // Removes the surviving status-1 row left by the cleanup.
        parametersMapper.deleteById(ids.get(1));
    }
}
