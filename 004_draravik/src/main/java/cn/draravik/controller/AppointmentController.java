/*
 * Handles the mobile appointment flow: schedule availability per physiotherapist, store and date,
 * booking a schedule slot, the current user's visit cards (at most three), and a paged list of the
 * user's own appointments. User-bound endpoints resolve the caller through MobileAppSecurityUtil
 * and scope every query by that user's id. Booking reads the DailySchedules row, checks capacity,
 * inserts a MobileAppointments row and then asks the mapper to increment the booked count, all in
 * one transaction. Store-wide lookups first collect the ids of all physiotherapists at the store
 * and pass that list to the schedule mapper.
 */
package cn.draravik.controller;

import cn.hutool.core.util.IdUtil;
import cn.draravik.entity.po.DailySchedules;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.entity.po.MobileUserMedicalVisitInfo;
import cn.draravik.entity.po.TimeSlots;
import cn.draravik.entity.vo.AppointmentVO;
import cn.draravik.entity.vo.AppointmentVO2;
import cn.draravik.entity.vo.AppointmentVO3;
import cn.draravik.entity.vo.AppointmentVO4;
import cn.draravik.entity.vo.AppointmentsVO5;
import cn.draravik.entity.vo.DailySchedulesVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;
import cn.draravik.mapper.MobilePhysioMapper;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.MobileUserMedicalVisitInfoMapper;
import cn.draravik.mapper.TimeSlotsMapper;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.MobileAppSecurityUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @description: 预约控制器
 **/
@RestController
@RequestMapping("/mobileApp/appointment")
public class AppointmentController
{
    private static final Logger log = LoggerFactory.getLogger(AppointmentController.class);
    @Resource
    private DailySchedulesMapper dailySchedulesMapper;
    @Resource
    private MobileUserMedicalVisitInfoMapper medicalVisitInfoMapper;
    @Resource
    private MobileAppointmentsMapper mobileAppointmentsMapper;
    /**
     * Supplies JkPhysio rows, used here to turn a store id into physiotherapist ids and to fill
     * physiotherapist names on appointments.
     */
    @Resource
    private MobilePhysioMapper jkPhysioMapper;
    /**
     * Injected by bean name, so a bean called mobileStoreMapper has to exist; it supplies store
     * name and address for the appointment list.
     */
    @Resource(name = "mobileStoreMapper")
    private MobileStoreMapper storeMapper;
    @Resource
    private TimeSlotsMapper timeSlotsMapper;
    /**
     * 理疗师预约--选择理疗师
     * @param vo
     * @return
     */
    @PostMapping("/getPhysioAppointment")
    public List<DailySchedulesVO> getPhysioAppointment(@RequestBody AppointmentVO vo){
        // Passes the physiotherapist id and date from the body straight to the mapper's query of
        // bookable schedule entries.
        return dailySchedulesMapper.getCanAppointment(vo.getPhysioId(),vo.getDateTime());
    }

    /**
     * 理疗师预约--下单成功
     * @param vo2
     * @return
     */
    @PostMapping("/appointment")
    @Transactional(rollbackFor = Exception.class)
    public ResultData appointment(HttpServletRequest request,@RequestBody AppointmentVO2 vo2){
        // Identifies the booking user, whose id owns the new appointment and must match the owner
        // of the chosen visit card.
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        //步骤：1.判断是否可以预约的人满了，2.创建预约书，3.修改已预约的人+1
        DailySchedules dailySchedules = dailySchedulesMapper.selectById(vo2.getDailyScheduleId());
        // An unknown schedule id aborts the booking before anything is written.
        if (Objects.isNull(dailySchedules)){
            throw new ServiceException("无法预约，请稍后重试");
        }
        // Free places are maxBookings minus bookedCount; with max 10 and 10 booked the result is
        // 0, below 1, so the slot is rejected, and a row still marked available gets updateById
        // with status full first.
        if (dailySchedules.getMaxBookings()-dailySchedules.getBookedCount()<1){
            if ("available".equals(dailySchedules.getStatus())){
                dailySchedules.setStatus("full");
                dailySchedulesMapper.updateById(dailySchedules);
            }
            throw new ServiceException("该时间段已满号，请预约其他时间");
        }
       //创建预约
        MobileUserMedicalVisitInfo mobileUserMedicalVisitInfo= medicalVisitInfoMapper.selectById(vo2.getMedicalVisitId());
        // The visit card must exist and belong to the caller; another user's card is reported as
        // not existing, so its name and phone never reach the appointment.
        if (Objects.isNull(mobileUserMedicalVisitInfo) || !Objects.equals(mobileUserMedicalVisitInfo.getMobileUserId(), currentUser.getId())){
            throw new ServiceException("就诊卡不存在");
        }
        MobileAppointments appointments = new MobileAppointments();
        // Hutool's snowflake generator yields a time-ordered numeric id as a string, used as the
        // appointment number.
        String appointment_no = IdUtil.getSnowflakeNextIdStr();
        appointments.setAppointmentNo(appointment_no);
        appointments.setMobileUserId(currentUser.getId());
        appointments.setDailyScheduleId(vo2.getDailyScheduleId());
        // Visit date and physiotherapist are taken from the schedule row, while slot code, pay
        // amount and remark come from the client body.
        appointments.setVisitDate(dailySchedules.getScheduleDate());
        appointments.setTimeSlotCode(vo2.getTimeSlotCode());
        appointments.setPayAmount(vo2.getPayAmount());
        appointments.setPayStatus(1);
        appointments.setPhysioId(dailySchedules.getPhysioId());
        appointments.setPatientName(mobileUserMedicalVisitInfo.getName());
        appointments.setPatientPhone(mobileUserMedicalVisitInfo.getPhoneNumber());
        appointments.setStatus("confirmed");
        appointments.setRemark(vo2.getRemark());
        // The insert runs before the count is raised, so if the increment below fails, the thrown
        // exception makes @Transactional(rollbackFor = Exception.class) undo this insert.
        mobileAppointmentsMapper.insert(appointments);
        //修改预约人数+1（仅在仍有号时，最后一个号置为full），没有号了则回滚预约
        if (dailySchedulesMapper.incrementBookedCount(dailySchedules.getId())<1){
            throw new ServiceException("该时间段已满号，请预约其他时间");
        }
        return ResultData.success();
    }

    /**
     * 新建/修改就诊人信息
     * @param request
     * @param info
     * @return
     */
    @PostMapping("/addOrUpdateMedicalVisitInfo")
    public ResultData addMedicalVisitInfo(HttpServletRequest request, @RequestBody MobileUserMedicalVisitInfo info)
    {
        // A null id means a new card; any id means an update limited to a card the caller owns.
        if (info.getId()==null){
            MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
            List<MobileUserMedicalVisitInfo> mobileUserMedicalVisitInfos = medicalVisitInfoMapper.selectList(new LambdaQueryWrapper<MobileUserMedicalVisitInfo>()
                    .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
            // With three cards already stored, a fourth is refused; two stored cards still allow
            // one more.
            if (mobileUserMedicalVisitInfos.size()>=3){
                throw new ServiceException("最多只能添加3张就诊卡");
            }
            // Clearing the flag runs before the insert so the new default card itself is not
            // reset.
            if(Objects.equals(info.getItsDefault(),1)){
                //只取消当前用户其他就诊卡的默认状态
                medicalVisitInfoMapper.update(new LambdaUpdateWrapper<MobileUserMedicalVisitInfo>().set(MobileUserMedicalVisitInfo::getItsDefault,0)
                        .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
            }
            info.setMobileUserId(currentUser.getId());
            info.setCreateTime(LocalDateTime.now());
            medicalVisitInfoMapper.insert(info);
        }else {
            MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
            if (Objects.isNull(currentUser)){
                throw new ServiceException(401,"请重新登录");
            }
            // This also clears the card being edited, and the update below then sets its flag back
            // to 1.
            if(Objects.equals(info.getItsDefault(),1)){
                 //只取消当前用户其他就诊卡的默认状态
                 medicalVisitInfoMapper.update(new LambdaUpdateWrapper<MobileUserMedicalVisitInfo>().set(MobileUserMedicalVisitInfo::getItsDefault,0)
                         .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
            }
            // Overwrites any owner sent by the client; matching on both id and owner means an id
            // from another user's card updates zero rows.
            info.setMobileUserId(currentUser.getId());
            medicalVisitInfoMapper.update(info, new LambdaQueryWrapper<MobileUserMedicalVisitInfo>()
                    .eq(MobileUserMedicalVisitInfo::getId, info.getId())
                    .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
        }
        return ResultData.success();
    }

    /**
     * 获取默认就诊人信息 没有就获取最近一条就诊人信息
     * @param request
     * @return
     */
    @GetMapping("/getDefaultVisitInfo")
    public ResultData getDefVisitInfo(HttpServletRequest request ){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        // selectOne expects at most one default card per user; MyBatis-Plus throws if several rows
        // match.
        MobileUserMedicalVisitInfo mobileUserMedicalVisitInfo = medicalVisitInfoMapper.selectOne(new LambdaQueryWrapper<MobileUserMedicalVisitInfo>()
                .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId())
                .eq(MobileUserMedicalVisitInfo::getItsDefault, 1));
        ResultData<MobileUserMedicalVisitInfo> resultData = new ResultData();
        if (Objects.nonNull(mobileUserMedicalVisitInfo)){
            resultData.setData(mobileUserMedicalVisitInfo);
        }else {
            // Falls back to the mapper's latest card for the user; data stays null when the user
            // has none, and the code is still success.
            MobileUserMedicalVisitInfo visitInfo = medicalVisitInfoMapper.selectLatest(currentUser.getId());
            resultData.setData(visitInfo);
        }
        resultData.setCode(ResultData.SUCCESS_CODE);
        return resultData;
    }

    /**
     * 根据id 删除就诊人信息
     * @param id
     * @return
     */
    @DeleteMapping("/deleteVisitInfo")
    public ResultData deleteVisitInfo(@RequestParam("id") Integer id){
        // The method takes no request parameter, so the request is fetched from Spring's
        // thread-bound RequestContextHolder, which only holds one on a request-handling thread.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"请重新登录");
        }
        // Deletion is scoped to the caller, so the id of another user's card deletes nothing and
        // still returns success.
        medicalVisitInfoMapper.delete(new LambdaQueryWrapper<MobileUserMedicalVisitInfo>()
                .eq(MobileUserMedicalVisitInfo::getId, id)
                .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
        return ResultData.success();
    }


    /**
     * 获取当前用户的所有就诊人信息
     * @param request
     * @return
     */
    @GetMapping("/getVisitInfo")
    public ResultData getVisitInfo(HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        List<MobileUserMedicalVisitInfo> wxUserMedicalVisitInfos = medicalVisitInfoMapper.selectList(new LambdaQueryWrapper<MobileUserMedicalVisitInfo>()
                .eq(MobileUserMedicalVisitInfo::getMobileUserId, currentUser.getId()));
        return ResultData.success(wxUserMedicalVisitInfos);
    }
    /**
     * 获取理疗师剩余号源情况
     * @param physioId
     * @param storeId
     * @return
     */
    @GetMapping("/getAvailableSituation")
    public List<AppointmentVO3> getAv(@RequestParam(value = "physioId",required = false) Integer physioId,
                                      @RequestParam("storeId") Integer storeId){
        //查询所有理疗师id 截取出来
        List<JkPhysio> jkPhysios = jkPhysioMapper.selectList(new LambdaQueryWrapper<JkPhysio>()
                .eq(JkPhysio::getStoreId, storeId));
        // A store with no physiotherapists gives an empty id list, which is passed on unchanged
        // together with the optional physioId.
        List<Integer> physioIds = jkPhysios.stream().map(JkPhysio::getId).collect(Collectors.toList());
        List<AppointmentVO3> appointmentVO3s = dailySchedulesMapper.selectMedicalyoumeihao(physioId,physioIds);
       for (AppointmentVO3 appointmentVO3:appointmentVO3s){
           // Only today's entries are adjusted: if the last slot starts at 17:00, a call at 17:05
           // shows today as 无号 with both counts set to 0.
           if (appointmentVO3.getScheduleDate().equals(LocalDate.now())){
               //是当前时间 判断该时间段还有没有号，有号正常，没号不显示
               LocalTime time = LocalTime.now();
               TimeSlots timeSlots = timeSlotsMapper.selectLastOne();
               if (time.isAfter(timeSlots.getStartTime())){
                   appointmentVO3.setHasAvailable("无号");
                   appointmentVO3.setAvailableSlotsCount(0);
                   appointmentVO3.setTotalAvailableCount(0);
               }
           }
       }
        return appointmentVO3s;
    }

    /**
     * 所有理疗师查询
     * @param dailySchedules
     * @return
     */
    @PostMapping("/getAllPhysioActive")
    public List<AppointmentVO4> getAll(@RequestBody DailySchedulesVO dailySchedules){
        // 检查参数是否为空
        if (Objects.isNull(dailySchedules) || dailySchedules.getScheduleDate() == null) {
            // Both checks run before any query, so the mapper never receives a null date or store.
            throw new ServiceException("scheduleDate cannot null");
        }
        // 检查storeId是否为空
        if (dailySchedules.getStoreId() == null) {
            throw new ServiceException("storeId cannot null");
        }
        //查询所有理疗师id 截取出来
        List<JkPhysio> jkPhysios = jkPhysioMapper.selectList(new LambdaQueryWrapper<JkPhysio>()
                .eq(JkPhysio::getStoreId, dailySchedules.getStoreId()));
        List<Integer> physioIds = jkPhysios.stream().map(JkPhysio::getId).collect(Collectors.toList());
        // Same store-to-ids step as getAv; the date and the id list go to the mapper.
        return dailySchedulesMapper.selectYoumeihaoByDate(dailySchedules.getScheduleDate(),physioIds);
    }

    /**
     * 分页查询我的预约
     * @param currentPage 当前页
     * @param pageSize 页大小
     * @return
     */
    @GetMapping("/getAppointments")
    public Page<AppointmentsVO5> getAppointments(HttpServletRequest request,
                                                 @RequestParam(value = "currentPage",required = false,defaultValue = "1")Integer currentPage,
                                                 @RequestParam(value = "pageSize",defaultValue = "10",required = false) Integer pageSize){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"请重新登录");
        }
        // Page numbers start at 1; the defaults are page 1 with 10 rows, and the user's
        // appointments are ordered newest first by creation time.
        Page<MobileAppointments> page = new Page<>(currentPage,pageSize);
        Page<MobileAppointments> mobileAppointmentsPage = mobileAppointmentsMapper.selectPage(page, new LambdaQueryWrapper<MobileAppointments>()
                .eq(MobileAppointments::getMobileUserId, currentUser.getId())
                .orderByDesc(MobileAppointments::getCreatedAt));
        List<MobileAppointments> appointments = mobileAppointmentsPage.getRecords();
        // An empty result returns a fresh Page with default values instead of the queried total
        // and page number.
        if (CollectionUtils.isEmpty(appointments)){
            return new Page<>();
        }
        // Each copied record is enriched by three lookups (physiotherapist, store, time slot), so
        // a page of 10 costs 30 extra queries.
        Collection<AppointmentsVO5> appointmentsVO5s = BeanCopyUtils.copyArrays(appointments, AppointmentsVO5::new);
        for (AppointmentsVO5 vo5 : appointmentsVO5s) {
            JkPhysio jkPhysio = jkPhysioMapper.selectById(vo5.getPhysioId());
            JkStore jkStore = storeMapper.selectById(jkPhysio.getStoreId());
            vo5.setPhysioName(jkPhysio.getPhysioName());
            vo5.setStoreName(jkStore.getStoreName());
            vo5.setStoreAddress(jkStore.getAddress());
            //查询时间段
            TimeSlots timeSlots = timeSlotsMapper.selectOne(new LambdaQueryWrapper<TimeSlots>()
                    .eq(TimeSlots::getSlotCode, vo5.getTimeSlotCode()));
            vo5.setTimeSlots(timeSlots);
        }
        // The result page is built by hand from the queried page's total, current page and size,
        // because the record type changes from entity to VO.
        Page<AppointmentsVO5> vo5Page = new Page<>();
        vo5Page.setTotal(page.getTotal());
        vo5Page.setRecords((List<AppointmentsVO5>) appointmentsVO5s);
        vo5Page.setCurrent(page.getCurrent());
        vo5Page.setSize(page.getSize());
        return vo5Page;
    }

}
