/*
 * Admin REST endpoints under /pc/admin/device for managing devices, their balances and usage, and
 * firmware upgrade packages. Status changes are written to the device row and, when
 * udpServerService reports the device as reachable, are also sent to it over UDP. For that UDP
 * step closeOrOpen goes through reply calls on a worker thread, while openStatus builds a
 * checksummed command itself. Upgrade packages live as files in the UPLOAD directory, one file per
 * DeviceUpgrade row, matched by file name. uploadUpgradeFile, upgrade, revokeUpgradeFile and
 * deleteSoftware all check names against SAFE_FILENAME_REGEX or confine paths to that directory
 * before touching disk.
 */
package cn.draravik.controller;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.draravik.constants.Constants;
import cn.draravik.entity.dto.DeviceExcelDTO;
import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceRechargeRecord;
import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.entity.po.DeviceUsageDetail;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.entity.vo.DeviceConfigVO;
import cn.draravik.entity.vo.DeviceOutboundVO;
import cn.draravik.entity.vo.DeviceUsageDetailVO;
import cn.draravik.entity.vo.DeviceUsageRecordVO;
import cn.draravik.entity.vo.DeviceVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.entity.vo.UsageDetailVO;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.DeviceRechargeRecordMapper;
import cn.draravik.mapper.DeviceUpgradeMapper;
import cn.draravik.mapper.DeviceUsageDetailMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.TreatParameterMapper;
import cn.draravik.service.ComboService;
import cn.draravik.service.DeviceService;
import cn.draravik.service.StoreService;
import cn.draravik.service.UdpClientService;
import cn.draravik.service.UdpServerService2;
import cn.draravik.service.WxAuthService;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.QRcodeUtil;
import cn.draravik.utils.XorUtil;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.batch.MybatisBatch;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/pc/admin/device")
public class SysDeviceController {

    private static final Logger log = LoggerFactory.getLogger(SysDeviceController.class);

    @Resource
    private DeviceService deviceService;

    @Resource
    private UdpClientService udpClientService;

    @Resource
    private UdpServerService2 udpServerService;

    @Resource
    private StoreService storeService;

    @Resource
    private SqlSessionFactory sqlSessionFactory;

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    @Resource
    private ComboService comboService;

    /**
     * Runs the UDP retry loops so the HTTP request thread returns without waiting for the device.
     */
    @Resource
    private Executor udpRetryExecutor;

    @Resource
    private DeviceUsageRecordMapper deviceUsageRecordMapper;

    @Resource
    private DeviceRechargeRecordMapper rechargeRecordMapper;

    @Resource
    private DeviceUsageDetailMapper usageDetailMapper;

    @Resource
    private DeviceUpgradeMapper upgradeMapper;

    @Resource
    private WxAuthService wxAuthService;

    @Resource
    private TreatParameterMapper treatParameterMapper;

    /**
     * Root directory for upgrade package files; each method that writes there creates it on demand
     * with Files.createDirectories.
     */
    private static final Path UPLOAD = Paths.get(Constants.DEVICE_UPGRADE_PACKAGE_ROOT_PATH);

    private static final String SAFE_FILENAME_REGEX = "^[\\w\\u4e00-\\u9fa5.-]+$";

    private static String power_on_off_command = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";

    /**
     * Command template: {uid}, {date} and {1} are replaced first, then {CRC} is replaced with a
     * checksum computed over the filled text.
     */
    private static final String OPEN01 = "$01|MU{uid}|DT{date}|ON{1}|CF1|WM1|TC000|*{CRC}\r\n";

    @PostMapping("/onResponse")
    public boolean onResponse(@RequestParam("deviceId") String deviceId) {
        return true;
    }

    @PostMapping("/closeOrOpen")
    public boolean closeOrOpen(@RequestParam("deviceId") String deviceId, @RequestParam("status") String status) {
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("设备不存在");
        }
        // 启用设备时必须还有剩余使用次数
        if ("1".equals(status) && device.getSurplus() < 1) {
            throw new ServiceException("此设备无剩余使用次数，无法启用，请先充值！");
        }
        UdpServerService2.DeviceInfo deviceInfo = udpServerService.getDeviceInfo(device.getMuid());
        // With no DeviceInfo for the muid, only the database row changes and the call returns the
        // update result.
        if (Objects.isNull(deviceInfo)) {
            device.setStatus(status);
            return deviceService.updateById(device);
        }
        // 在独立线程里按间隔重试发包，不阻塞 HTTP 线程（本线程不 Thread.sleep）
        udpRetryExecutor.execute(() -> retryUdp(device, status));
        return true;
    }

    /**
     * Makes at most 10 reply attempts and stops at the first that returns true. After each failed
     * attempt, including the last, it sleeps 10 seconds, so a device that never answers is given
     * up on after about 100 seconds.
     */
    private void retryUdp(Device device, String status) {
        int left = 10;
        while (left-- > 0) {
            if (udpServerService.reply(device, status)) {
                return;
            }
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before returning so the executor thread can see the
                // interruption.
                Thread.currentThread().interrupt();
                return;
            }
        }
        log.warn("UDP 回复重试耗尽，deviceId={}", device.getDeviceId());
    }

    @PostMapping("/openStatus")
    public boolean openStatus(@RequestParam("deviceId") String deviceId, @RequestParam("status") String status) {
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("设备不存在");
        }
        device.setStatus(status);
        deviceService.updateById(device);
        // Timestamp format yyyyMMddHHmmss fills the {date} placeholder, for example 20240102030405
        // style digits.
        String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
        String replace = OPEN01.replace("{uid}", device.getMuid())
                .replace("{date}", now)
                .replace("{1}", status);
        // The checksum covers the text after the leading '$' up to, but not including, the last
        // '*'. The CRC placeholder sits after that '*', so it is not part of the input.
        String crc = replace.substring(1, replace.lastIndexOf("*"));
        String asciiHex = XorUtil.xorAsciiHex(crc);
        String message = replace.replace("{CRC}", asciiHex);
        UdpServerService2.DeviceInfo deviceInfo = udpServerService.getDeviceInfo(device.getMuid());
        // An offline device still gets its status saved; the command is simply not sent and true
        // is returned.
        if (Objects.nonNull(deviceInfo)) {
            udpClientService.sendCommand(deviceInfo.getIp(), deviceInfo.getPort(), message);
        }
        return true;
    }

    @PostMapping("/list")
    public Page<Device> list(@RequestBody UniPage<DeviceVO> uniPage) {
        return deviceService.listPage(uniPage);
    }
    @PostMapping("/exportDevices")
    public void exportDevices(@RequestBody UniPage<DeviceVO> uniPage, HttpServletResponse response) {
        // Page size is forced to -1 for the listPage call on the filter path; the caller's paging
        // values are overwritten.
        uniPage.setPageSize(-1);
        DeviceVO queryBody = uniPage.getQueryBody();
        List<Device> records;
        // excel导出根据是否有deviceIds列表来判断导出的是当前页还是选中的所有数据
        if (CollectionUtils.isEmpty(queryBody.getDeviceIds())) {
            Page<Device> page = deviceService.listPage(uniPage);
            records = page.getRecords();
        } else {
            records = deviceService.listByIds(queryBody.getDeviceIds());
        }
        Collection<DeviceExcelDTO> deviceExcelDTOS = BeanCopyUtils.copyArrays(records, DeviceExcelDTO::new);
        // excel列表中的是否出库字段进行设置
        deviceExcelDTOS.forEach(deviceExcelDTO -> {
            // 出库时间为null说明未出库，否则已出库
            if (deviceExcelDTO.getOutboundTime() == null) {
                deviceExcelDTO.setOutboundType("未出库");
            } else {
                deviceExcelDTO.setOutboundType("已出库");
            }
        });
        try {
            // URLEncoder turns spaces into '+', so they are rewritten as %20 to keep the download
            // name readable in the Content-disposition header.
            String fileName = URLEncoder.encode("设备信息", "UTF-8").replaceAll("\\+", "%20");
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");
            response.addHeader("Content-disposition", "attachment;filename=" + fileName + ".xlsx");
            EasyExcel.write(response.getOutputStream(), DeviceExcelDTO.class)
                    .sheet("设备信息")
                    .doWrite(deviceExcelDTOS);
        } catch (Exception e) {
            throw new ServiceException("服务异常");
        }
    }

    @PostMapping("/remark")
    public boolean remark(@RequestBody Device device) {
        // A fresh Device carrying only the id and remark is updated, so updateById touches the
        // remark and leaves other columns alone.
        Device dv = new Device();
        dv.setDeviceId(device.getDeviceId());
        String remark = device.getRemark();
        // Null is turned into an empty string so that clearing a remark still produces a value to
        // write.
        if (remark == null) {
            remark = "";
        }
        dv.setRemark(remark);
        return deviceService.updateById(dv);
    }

    @PostMapping("/outbound")
    public ResultData outbound(@RequestBody DeviceOutboundVO vo) {
        // storeId和phoneNumber至少有一个不为空
        if (vo.getStoreId() ==  null && StringUtils.isBlank(vo.getPhoneNumber())) {
            throw new ServiceException("请输入门店id或个人手机号");
        }
        List<String> deviceIds = vo.getDeviceIds();
        // Ids that match no row are simply absent from devices; an empty result passes the
        // allMatch check below.
        List<Device> devices = deviceService.listByIds(deviceIds);
        // 保证所有传过来的设备都未出库
        boolean noneOutbound = devices.stream().allMatch(device -> device.getOutboundTime() == null);
        // Any device that already has an outbound time aborts the whole batch before anything is
        // updated.
        if (!noneOutbound) {
            throw new ServiceException("该批次出库设备中存在已出库的设备！");
        }
        // 把已出库后的门店id和门店的名字存入
        if (vo.getStoreId() != null) {
            JkStore jkStore = storeService.getById(vo.getStoreId());
            if (Objects.isNull(jkStore)) {
                throw new ServiceException("查无此店！");
            }
            // Each device gets its own LocalDateTime.now() call, so timestamps in one batch can
            // differ slightly.
            devices.forEach(device -> {
                device.setStoreId(vo.getStoreId());
                device.setAffiliatedWith(jkStore.getStoreName());
                device.setOutboundTime(LocalDateTime.now(Clock.systemDefaultZone()));
            });
            deviceService.updateBatchById(devices);
        } else if (StringUtils.isNotBlank(vo.getPhoneNumber())){
            // selectOne expects at most one user per phone number.
            MobileAppUser wxUser = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>().eq(MobileAppUser::getPhoneNumber, vo.getPhoneNumber()));
            if (Objects.isNull(wxUser)) {
                throw new ServiceException("该手机号未注册！");
            }
            devices.forEach(device -> {
                device.setUserId(wxUser.getId());
                device.setAffiliatedWith(wxUser.getNickname());
                device.setOutboundTime(LocalDateTime.now());
            });
            deviceService.updateBatchById(devices);
        } else if (vo.getAgentId() != null) {
            log.info("出库到代理商--------");
        }
        return ResultData.success();
    }

    @GetMapping("/getOne")
    public Device getOne(@RequestParam("deviceId") String deviceId) {
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("设备不存在");
        }
        return device;
    }

    @GetMapping("/getQRCode")
    public void downloadQRcode(HttpServletResponse response, @RequestParam("deviceId") String deviceId, @RequestParam(value = "optionType", required = false) String optionType) {
        // QRcodeUtil writes the image to the response; optionType may be null.
        QRcodeUtil.getDeviceQrCode(response, deviceId, optionType);
    }

    private void batchUpdate(List<Device> devices) {
        // Runs the rows through one MyBatis batch session using DeviceMapper's insert statement.
        MybatisBatch<Device> mybatisBatch = new MybatisBatch<>(sqlSessionFactory, devices);
        MybatisBatch.Method<Device> method = new MybatisBatch.Method<>(DeviceMapper.class);
        mybatisBatch.execute(method.insert());
    }

    @GetMapping("/getCztc")
    public List<Combo> getCztc() {
        return comboService.list();
    }

    @PostMapping("/cz")
    public boolean cz(@RequestBody Device device) {
        // Sets the balance to the given value rather than adding to it, and writes no recharge
        // record, unlike recharge.
        Device deviceServiceById = deviceService.getById(device.getDeviceId());
        deviceServiceById.setBalance(device.getBalance());
        return deviceService.updateById(deviceServiceById);
    }

    /**
     * 根据渠道id和设备ID，模糊查询设备信息
     * @param channelId 渠道ID
     * @param deviceId 设备ID
     * @return 设备信息集合
     */
    @GetMapping("/getDeviceByChannel")
    public List<Device> getDeviceByChannel(@RequestParam(value = "channelId", required = false)Integer channelId, @RequestParam(value = "deviceId", required = false)String deviceId) {
        // 不传渠道ID，返回所有的设备
        if (channelId != null) {
            // Channel filtering goes channel → stores → devices, because devices carry a storeId
            // rather than a channel.
            List<JkStore> list = storeService.list(new LambdaQueryWrapper<JkStore>().eq(JkStore::getChannelId, channelId));
            List<Integer> storeIds = list.stream().map(JkStore::getId).collect(Collectors.toList());
            // A channel with no stores returns an empty list before an IN clause with no values is
            // built.
            if (CollectionUtils.isEmpty(storeIds)) {
                return new ArrayList<>();
            }
            // 若传了设备ID
            return deviceService.list(new LambdaQueryWrapper<Device>().in(Device::getStoreId, storeIds)
                    .like(StringUtils.isNotBlank(deviceId), Device::getDeviceId, deviceId));
        }
        return deviceService.list();
    }

    /**
     * 后台充值
     * @return 充值结果
     */
    @PostMapping("/recharge")
    @Transactional(rollbackFor = Exception.class)
    public boolean recharge(@RequestBody Device device) {
        Device deviceServiceById = deviceService.getById(device.getDeviceId());
        Integer surplus = deviceServiceById.getSurplus();
        // 充值后的总余额（包括之前剩下的）
        deviceServiceById.setBalance(deviceServiceById.getBalance().add(device.getBalance()));
        // 按期限 充值设备  若充值换在上次充值同种类型，并且上次充值并未消耗完，那么本次充值的剩余 加上 上次剩余 为可使用；反之充值后的剩余即总可使用时长；
        if (device.getPaymentMethod() == 1) {
            // Payment method 1 is day-based. When the previous method was also 1, the old surplus
            // is carried over. Example: surplus 5, recharge 30 → expire time is today + 35 days
            // and surplus is 35. Otherwise the old surplus is dropped, so the same recharge gives
            // today + 30 days.
            if (deviceServiceById.getPaymentMethod() != null && deviceServiceById.getPaymentMethod() == 1) {
                DateTime dateTime = DateUtil.offsetDay(new Date(), device.getSurplus() + surplus);
                // Formatting to a date and parsing it back truncates the time of day, so the
                // stored expire time is midnight of that day.
                String s = DateUtil.formatDate(dateTime);
                deviceServiceById.setExpireTime(DateUtil.formatDateTime(DateUtil.parseDate(s)));
                deviceServiceById.setSurplus(surplus + device.getSurplus());
            } else {
                DateTime dateTime = DateUtil.offsetDay(new Date(), device.getSurplus());
                String s = DateUtil.formatDate(dateTime);
                deviceServiceById.setExpireTime(DateUtil.formatDateTime(DateUtil.parseDate(s)));
                deviceServiceById.setSurplus(device.getSurplus());
            }
        }
        // 按次数  充值设备
        if (device.getPaymentMethod() == 2) {
            if (deviceServiceById.getPaymentMethod() != null && deviceServiceById.getPaymentMethod() == 2) {
                deviceServiceById.setExpireTime(String.valueOf(device.getSurplus() + surplus));
                deviceServiceById.setSurplus(device.getSurplus() + surplus);
            } else {
                deviceServiceById.setExpireTime(String.valueOf(device.getSurplus()));
                deviceServiceById.setSurplus(device.getSurplus());
            }
        }
        deviceServiceById.setRechargeCount(deviceServiceById.getRechargeCount() + 1);
        // The new payment method is stored after both branches, so later recharges compare against
        // it.
        deviceServiceById.setPaymentMethod(device.getPaymentMethod());
        DeviceRechargeRecord rechargeRecord = new DeviceRechargeRecord();
        // The record keeps only this recharge's amount and quantity, not the running totals.
        rechargeRecord.setQuantity(device.getSurplus());
        rechargeRecord.setDeviceId(device.getDeviceId());
        rechargeRecord.setMoney(device.getBalance());

        rechargeRecord.setRechargeType(device.getPaymentMethod());
        rechargeRecord.setCreateTime(LocalDateTime.now());
        rechargeRecordMapper.insert(rechargeRecord);

        return deviceService.updateById(deviceServiceById);
    }

    /**
     * 充值记录
     */
    @PostMapping("/rechargeRecord")
    public Page<DeviceRechargeRecord> page(@RequestBody UniPage<DeviceRechargeRecord> uniPage) {
        Page<DeviceRechargeRecord> page = uniPage.getPage();
        DeviceRechargeRecord queryBody = uniPage.getQueryBody();
        // Filters by deviceId only; other fields of queryBody are not used.
        return rechargeRecordMapper.selectPage(page,
                new LambdaQueryWrapper<DeviceRechargeRecord>()
                        .eq(DeviceRechargeRecord::getDeviceId, queryBody.getDeviceId()));
    }

    @PostMapping("/usageRecord")
    public Page<DeviceUsageRecordVO> usageRecord(@RequestBody UniPage<UsageDetailVO> uniPage) {
        // The page is built from the request's current page and size instead of uniPage.getPage().
        Page<DeviceUsageRecord> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
        UsageDetailVO queryBody = uniPage.getQueryBody();
        LambdaQueryWrapper<DeviceUsageRecord> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(StringUtils.isNotBlank(queryBody.getDeviceId()), DeviceUsageRecord::getDeviceId, queryBody.getDeviceId());
        // 根据门店id查到门店下所有的设备
        if (queryBody.getStoreId() != null) {
            List<Device> devices = deviceService.list(new LambdaQueryWrapper<Device>().eq(Device::getStoreId, queryBody.getStoreId()));
            List<String> deviceIds = devices.stream().map(Device::getDeviceId).collect(Collectors.toList());
            // A store with no devices has no records (an empty IN would be bad SQL).
            if (deviceIds.isEmpty()) {
                return new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
            }
            // The store filter is ANDed with the deviceId filter above, so both must hold when
            // both are given.
            wrapper.in(DeviceUsageRecord::getDeviceId, deviceIds);
        }
        // 时间段查询
        if (queryBody.getStartTime() != null && queryBody.getEndTime() != null) {
            // Both bounds are required; with only one of them no time filter is applied.
            wrapper.between(DeviceUsageRecord::getStartTime, queryBody.getStartTime(), queryBody.getEndTime());
        }
        // The keyword matches deviceId or muid exactly, and the group is ANDed with the other
        // conditions.
        wrapper.and(StringUtils.isNotBlank(queryBody.getKeyword()), r ->
                r.eq(DeviceUsageRecord::getDeviceId, queryBody.getKeyword()).or()
                        .eq(DeviceUsageRecord::getMuid, queryBody.getKeyword())
                );
        wrapper.orderByDesc(DeviceUsageRecord::getStartTime);
        Page<DeviceUsageRecord> recordPage = deviceUsageRecordMapper.selectPage(page, wrapper);
        List<DeviceUsageRecord> records = recordPage.getRecords();

        List<DeviceUsageRecordVO> voList = new ArrayList<>();
        for (DeviceUsageRecord record : records) {
            DeviceUsageRecordVO vo = new DeviceUsageRecordVO();
            BeanUtils.copyProperties(record, vo);

            if (record.getStartTime() != null && record.getEndTime() != null) {
                // Duration is truncated to whole minutes. Example: 10:00:00 to 10:59:59 gives 59.
                // Records missing either time leave useDuration unset.
                long minutes = Duration.between(record.getStartTime(), record.getEndTime()).toMinutes();
                vo.setUseDuration(minutes);
            }
            voList.add(vo);
        }

        // 新建VO分页
        Page<DeviceUsageRecordVO> voPage = new Page<>();
        voPage.setRecords(voList);
        voPage.setCurrent(recordPage.getCurrent());
        voPage.setSize(recordPage.getSize());
        voPage.setTotal(recordPage.getTotal());

        return voPage;
    }

    @PostMapping("/changeConfig")
    public boolean changeConfig(@RequestBody DeviceConfigVO vo) {
        List<String> deviceIds = vo.getDeviceIds();
        // An empty or null id list returns false without touching the database.
        if (CollectionUtils.isEmpty(deviceIds)) {
            return false;
        }
        // 设置选中的所有设备的配置，批量进行操作
        List<Device> deviceList = new ArrayList<>();
        // Each device is sparse, carrying only id, cf, status and upgradeSwitch; canUse is stored
        // as the device status.
        deviceIds.forEach(id -> {
            Device device = new Device();
            device.setDeviceId(id);
            device.setCf(vo.getCf());
            device.setStatus(vo.getCanUse());
            device.setUpgradeSwitch(vo.getUpgradeSwitch());
            deviceList.add(device);
        });
        deviceService.updateBatchById(deviceList);
        return true;
    }

    @PostMapping(value = "/upgrade")
    @Transactional(rollbackFor = Exception.class)
    public ResultData upgrade(@RequestParam(value = "id", required = false) Integer id, @RequestParam(value = "file", required = false) MultipartFile file,
                              @RequestParam String sVersion, @RequestParam String hVersion, @RequestParam String fileName, @RequestParam(value = "releaseNotes", required = false)String releaseNotes,
                              @RequestParam Integer beCurrentVersion) {
        // 检查文件大小和文件名是否符合要求
        validateFile(id, file);

        // id == null means a new package; otherwise the row with that id is edited.
        LambdaQueryWrapper<DeviceUpgrade> wrapper = new LambdaQueryWrapper<>();
        // 当id为空时（新增）
        if (id == null) {
            // 判断是否存在相同的硬件号和软件号（新增）
            wrapper.eq(DeviceUpgrade::getHVersion, hVersion).eq(DeviceUpgrade::getSVersion, sVersion);
            DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(wrapper);
            if (Objects.nonNull(deviceUpgrade)) {
                throw new ServiceException("已存在相同版本的硬件号和软件号");
            }
            // 当前选中版本
            if (beCurrentVersion == 1) {
                upgradeMapper.updateCurrentVersion();
            }
            // 保存文件
            createFile(file);
            DeviceUpgrade upgrade = new DeviceUpgrade();
            upgrade.setBeCurrentVersion(beCurrentVersion);
            // The row records the name createFile saved the file under, which the device servers
            // and deleteFile look for.
            upgrade.setFileName(file.getOriginalFilename());
            upgrade.setHVersion(hVersion);
            upgrade.setSVersion(sVersion);
            upgrade.setReleaseNotes(releaseNotes);
            upgrade.setCreateTime(LocalDateTime.now());
            return ResultData.success(upgradeMapper.insert(upgrade));
        }
        // 判断是否存在相同的硬件号和软件号（修改）
        wrapper.eq(DeviceUpgrade::getHVersion, hVersion).eq(DeviceUpgrade::getSVersion, sVersion).ne(DeviceUpgrade::getId, id);
        DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(wrapper);
        if (Objects.nonNull(deviceUpgrade)) {
            throw new ServiceException("已存在相同版本的硬件号和软件号");
        }
        // 当前选中版本
        if (beCurrentVersion == 1) {
            upgradeMapper.updateCurrentVersion();
        }
        // 新上传的文件不为空（修改）
        if (file != null && !file.isEmpty()) {
            DeviceUpgrade selectById = upgradeMapper.selectById(id);
            // 删除原来的文件
            if (Objects.nonNull(selectById)) {
                // The old file is removed by its stored name before the new one is written. The
                // new file is written under its own original name, which may differ from the old
                // one.
                deleteFile(selectById.getFileName());
            }
            // 创建新文件
            createFile(file);
        }
        // 其余情况（修改且文件未改（传空））
        DeviceUpgrade upgrade = new DeviceUpgrade();
        upgrade.setId(id);
        upgrade.setBeCurrentVersion(beCurrentVersion);
        // Without a new file the fileName parameter is stored as sent, so the client must echo the
        // current name.
        upgrade.setFileName(file != null && !file.isEmpty() ? file.getOriginalFilename() : fileName);
        upgrade.setHVersion(hVersion);
        upgrade.setSVersion(sVersion);
        upgrade.setReleaseNotes(releaseNotes);
        upgrade.setUpdateTime(LocalDateTime.now());
        return ResultData.success(upgradeMapper.updateById(upgrade));
    }

    /**
     * Writes the upload under UPLOAD using its original name; callers validate that name with
     * SAFE_FILENAME_REGEX first. An I/O failure is logged and rethrown as a ServiceException.
     */
    private void createFile(MultipartFile file) {
        String originalFilename = file.getOriginalFilename();
        try {
            Files.createDirectories(UPLOAD);
            Path dest = UPLOAD.resolve(originalFilename);
            file.transferTo(dest);
        } catch (IOException e) {
            log.error("文件上传失败", e);
            throw new ServiceException("文件上传失败");
        }
    }


    @PostMapping(value = "/uploadUpgradeFile")
    public ResultData uploadUpgradeFile(@RequestParam("file") MultipartFile file, @RequestParam(value = "id", required = false)Integer id) throws IOException {
        if (file == null || file.isEmpty()) {
            throw new ServiceException("请上传文件");
        }
        String originalFilename = file.getOriginalFilename();
        // Only names ending in ".bin" are accepted, for example "fw.bin"; "fw.BIN" is rejected
        // because endsWith is case-sensitive.
        if (StringUtils.isBlank(originalFilename) || !originalFilename.endsWith(".bin")) {
            throw new ServiceException("文件类型不正确，请重新上传");
        }
        if (originalFilename.startsWith(".") || !Pattern.matches(SAFE_FILENAME_REGEX, originalFilename)) {
            throw new ServiceException("文件名不合法！");
        }
        Files.createDirectories(UPLOAD);
        Path dest = UPLOAD.resolve(originalFilename);
        file.transferTo(dest);
        ResultData<String> data = new ResultData<>();
        data.setData(originalFilename);
        data.setMessage("上传成功");
        data.setCode(ResultData.SUCCESS_CODE);
        return data;
    }

    @PostMapping("/revokeUpgradeFile")
    public void revokeUpgradeFile(@RequestParam("filename") String filename) {
        // 只删除上传目录内文件名合法的文件
        if (StringUtils.isBlank(filename) || filename.startsWith(".") || !Pattern.matches(SAFE_FILENAME_REGEX, filename)) {
            return;
        }
        DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getFileName, filename));
        // A file already referenced by a DeviceUpgrade row is kept; only unregistered uploads are
        // removed.
        if (Objects.nonNull(deviceUpgrade)) {
            return;
        }
        deleteFile(filename);
    }

    private void validateFile(Integer id, MultipartFile file) {
        // 检查文件非空性
        if ((file == null || file.isEmpty()) && id == null) {
            throw new ServiceException("请上传文件");
        }
        if (file != null && !file.isEmpty()) {
            // 检查文件大小
            long maxLen = 8192 * 4;
            if (file.getSize() > maxLen) {
                throw new ServiceException("文件太大，请重新上传");
            }
            // 检查文件扩展名
            String originalFilename = file.getOriginalFilename();
            if (StringUtils.isBlank(originalFilename) || !originalFilename.endsWith(".bin")) {
                throw new ServiceException("文件类型不正确，请重新上传");
            }
            // 检查安全文件名
            if (originalFilename.startsWith(".") || !Pattern.matches(SAFE_FILENAME_REGEX, originalFilename)) {
                throw new ServiceException("文件名不合法！");
            }
        }
        // Here file is known to be non-empty, because the first check throws when both file and id
        // are missing.
        if (id == null) {
            // 新增
            String originalFilename = file.getOriginalFilename();
            DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getFileName, originalFilename));
            if (Objects.nonNull(deviceUpgrade)) {
                throw new ServiceException(String.format("已存在文件名为%s的文件!", originalFilename));
            }
        } else if (file != null && !file.isEmpty()) {
            // 编辑，新上传了文件
            String originalFilename = file.getOriginalFilename();
            // The new name must not belong to another row; the row being edited may keep its own
            // name.
            DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getFileName, originalFilename).ne(DeviceUpgrade::getId, id));
            if (Objects.nonNull(deviceUpgrade)) {
                throw new ServiceException(String.format("已存在文件名为%s的文件!", originalFilename));
            }
            // The edited row must exist whenever a new file is sent.
            DeviceUpgrade upgrade = upgradeMapper.selectById(id);
            if (Objects.isNull(upgrade)) {
                throw new ServiceException(String.format("id为%d的文件不存在!", id));
            }
        }
    }

    private void deleteFile(String filename) {
        if (StringUtils.isBlank(filename)) {
            return;
        }
        // Both paths are made absolute and normalized so that ".." segments are resolved before
        // the containment check. Example: "a/../../x" resolves outside base and is skipped. A name
        // that resolves to base itself is also refused, so the directory is never deleted.
        Path base = UPLOAD.toAbsolutePath().normalize();
        Path path = base.resolve(filename).normalize();
        if (!path.startsWith(base) || path.equals(base)) {
            log.warn("{}不在升级文件目录内，未删除", filename);
            return;
        }
        try {
            // A missing file is not an error, and a failed delete is only logged, so callers
            // continue.
            Files.deleteIfExists(path);
        } catch (IOException e) {
            log.error("{}删除失败！", filename, e);
        }
    }

    @PostMapping("/zeroClearing")
    public boolean zeroClearing(@RequestBody List<String> deviceIds) {
        // Issues one UPDATE per id; an empty list updates nothing and still returns true.
        for (String deviceId : deviceIds) {
            LambdaUpdateWrapper<Device> updateWrapper = new LambdaUpdateWrapper<>();
            // Only the recharge state is cleared: the payment method becomes null, surplus 0 and
            // expire time the string "0". Balance, store and owner are left unchanged.
            updateWrapper.eq(Device::getDeviceId, deviceId).set(Device::getPaymentMethod, null).set(Device::getSurplus, 0).set(Device::getExpireTime, "0");
            deviceService.update(updateWrapper);
        }
        return true;
    }

    @PostMapping("/addDevice")
    public void addDevice(@RequestBody Device device) {
       // Saves the request body as given, with no validation or duplicate check.
       deviceService.save(device);
    }
    @GetMapping(value = "/usageDetail")
    public Page<DeviceUsageDetail> page(@RequestParam("usageRecordId")Integer usageRecordId, UniPage uniPage) {
        Page<DeviceUsageDetail> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
        return usageDetailMapper.selectPage(page, new LambdaQueryWrapper<DeviceUsageDetail>().eq(DeviceUsageDetail::getUsageRecordId, usageRecordId));
    }

    /**
     * @description: 重置 设备 (可多选)
     * @param deviceIds ： 设备id集合
     * @return: boolean
     */
    @PostMapping("/reset")
    public boolean reset(@RequestBody List<String> deviceIds) {
        // The empty-list check comes before the IN clause is built, and the method returns false.
        if (CollectionUtils.isEmpty(deviceIds)) {
            return false;
        }
        // One UPDATE clears the ownership, outbound, balance and payment fields of all listed
        // devices. The result is whatever deviceService's update returns.
        return deviceService.lambdaUpdate()
                .set(Device::getStoreId, null)
                .set(Device::getAffiliatedWith, null)
                .set(Device::getOutboundTime, null)
                .set(Device::getExpireTime, null)
                .set(Device::getSurplus, 0)
                .set(Device::getBalance, 0)
                .set(Device::getPaymentMethod, null)
                .set(Device::getUserId, null)
                .set(Device::getAgentId, null)
                .set(Device::getForcePay, 0)
                .in(Device::getDeviceId, deviceIds)
                .update();
    }

    @GetMapping("/software")
    public Page<DeviceUpgrade> page(UniPage uniPage, @RequestParam(value = "keyword", required = false)String keyword) {
        Page<DeviceUpgrade> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
        LambdaQueryWrapper<DeviceUpgrade> wrapper = new LambdaQueryWrapper<>();
        // The keyword matches hardware or software version exactly; a blank keyword lists every
        // row.
        wrapper.and(StringUtils.isNotBlank(keyword), r -> r.eq(DeviceUpgrade::getHVersion, keyword).or().eq(DeviceUpgrade::getSVersion, keyword));
        return upgradeMapper.selectPage(page, wrapper);
    }

    @PostMapping("/deleteSoftware")
    public Integer deleteSoftware(@RequestParam("id")Integer id) {
        // A missing id returns 0 without touching the disk.
        DeviceUpgrade deviceUpgrade = upgradeMapper.selectById(id);
        if (deviceUpgrade == null) {
            return 0;
        }
        // The file is removed before the row, and a failed delete is only logged, so the row is
        // still deleted.
        deleteFile(deviceUpgrade.getFileName());
        return upgradeMapper.deleteById(id);

    }

    /**
     * 取耗时前3，或依次取每个痛点的最大值
     *
     * @param usageRecordId 使用记录id
     */
    @GetMapping("/getTopThree")
    public ResultData<List<DeviceUsageDetailVO>> getTopThree(@RequestParam("usageRecordId") Integer usageRecordId) {
        // The set of detail rows comes from the mapper's selectTopThree query.
        List<DeviceUsageDetail> deviceUsageDetails = usageDetailMapper.selectTopThree(usageRecordId);
        // 查出所有usage_record_id为usageRecordId的痛点 去重
        List<String> plList = deviceUsageDetails.stream().map(DeviceUsageDetail::getPl).distinct().collect(Collectors.toList());
        List<DeviceUsageDetailVO> detailList = new ArrayList<>();
        for (String pl : plList) {
            // 相同痛点下的最大时间和最小时间
            DeviceUsageDetail maxTime = deviceUsageDetails.stream().filter(detail -> detail.getPl().equals(pl)).max((o1, o2) -> o1.getCreateTime().compareTo(o2.getCreateTime())).get();
            DeviceUsageDetail minTime = deviceUsageDetails.stream().filter(detail -> detail.getPl().equals(pl)).min((o1, o2) -> o1.getCreateTime().compareTo(o2.getCreateTime())).get();
            // Sustain time is the span between the earliest and latest createTime for that pl.
            // Example: 10:00:00 and 10:00:45 give 45 seconds; a single detail gives 0.
            long seconds = Duration.between(minTime.getCreateTime(), maxTime.getCreateTime()).getSeconds();
            DeviceUsageDetailVO vo = new DeviceUsageDetailVO();
            // Fields are copied from the latest detail for the pl.
            BeanUtils.copyProperties(maxTime, vo);
            vo.setSustainTime(seconds);
            detailList.add(vo);
        }
        MobileAppUser wxUser = mobileAppUserMapper.selectById(9);
        // Parameters are looked up through the user's painNumber; without that user no lookup
        // runs.
        TreatParameter treatParameter = wxUser == null ? null : treatParameterMapper.selectById(wxUser.getPainNumber());
        // Without the user or its parameters each detail keeps the values it was saved with.
        if (treatParameter != null) {
            detailList.forEach(detail -> {
                detail.setUl(treatParameter.getUl());
                detail.setPw(treatParameter.getPw());
                detail.setFr(treatParameter.getFr());
            });
        }
        // 排序
        detailList.sort((o1, o2) -> (int) (o2.getSustainTime() - o1.getSustainTime()));
        return ResultData.success(detailList);
    }
}
