/*
 * Runs a UDP listener on a fixed port that receives device reports, keeps an in-memory session per
 * device keyed by its muid, updates device rows and usage records through the mappers, and answers
 * each report with a command datagram. A single background thread runs receivePackets, which
 * passes each datagram to handlePacket. The status digit of the report chooses the branch. Replies
 * are built from fixed templates whose placeholders are filled and then closed with a code from
 * XorUtil.xorAsciiHex. Sessions in deviceMap expire sixty seconds after their entry was created
 * unless the entry is counting, and reply lets other code push a command only while a session is
 * live. startServer must run before any send, since it creates the socket that every send uses.
 */
package cn.draravik.service;

import cn.hutool.core.date.DateUtil;
import cn.draravik.constants.Constants;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.entity.po.DeviceUsageDetail;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.DeviceUpgradeMapper;
import cn.draravik.mapper.DeviceUsageDetailMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.task.DeviceTask;
import cn.draravik.utils.XorUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

public class UdpServerService {

    private static final Logger log = LoggerFactory.getLogger(UdpServerService.class);
    /**
     * Keyed by the muid parsed from each report. Entries are replaced rather than mutated whenever
     * a session must be refreshed, because DeviceInfo.lastActiveTime is final. The receiver thread
     * writes it, while reply, getDeviceInfo and getOnlineDevices read it from their callers'
     * threads, so a concurrent map is needed.
     */
    private ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>(); // 存储设备信息

    private DatagramSocket serverSocket;
    /**
     * Written by stopServer and read by the receive loop on the executor thread; volatile makes
     * the false value visible to that loop without locking.
     */
    private volatile boolean running = false;
    /**
     * Has one worker thread only, so datagrams are handled strictly one after another and
     * handlePacket never runs concurrently with itself.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final int LISTEN_PORT = 61100; // 固定监听端口
    /**
     * Measured from the creation of the DeviceInfo entry, not from the last packet; see
     * getDeviceInfo.
     */
    private static final long SESSION_TIMEOUT = 60000; // 会话超时时间，单位：毫秒


    @Resource
    private UdpClientService udpClientService;
    @Resource
    private DeviceMapper deviceMapper;
    @Resource
    private DeviceUsageRecordMapper deviceUsageRecordMapper;
    @Resource
    private DeviceTask deviceTask;
    @Resource
    private DeviceUsageDetailMapper usageDetailMapper;

    @Resource
    private DeviceUpgradeMapper upgradeMapper;

    @Resource
    private FileService fileService;

    @Resource(name = "kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    /**
     * The upgrade file name is appended to this prefix directly, with no separator added.
     */
    private static final String UPGRADE_PACKAGE_ROOT_PATH = Constants.DEVICE_UPGRADE_PACKAGE_ROOT_PATH;


    /**
     * Per-device session entry held in deviceMap. It holds the last reported status digit and the
     * source address that reply sends to.
     */
    public static class DeviceInfo {
        private String muid;
        private String status;
        private String ip;
        private int port;

        /**
         * When true, the next status-1 report with surplus above zero, or the next status-4
         * report, takes one from the device's surplus. In this class only the status-2 branch sets
         * it, for devices whose payment method is not 1. Any replacement built with the
         * four-argument constructor resets it to false, and getDeviceInfo keeps such entries past
         * the timeout.
         */
        private Boolean startCount = false;

        /**
         * Fixed at construction, so a session is refreshed only by putting a new DeviceInfo into
         * deviceMap.
         */
        private final long lastActiveTime;

        DeviceInfo(String muid, String status, String ip, int port) {
            this.muid = muid;
            this.status = status;
            this.ip = ip;
            this.port = port;
            this.startCount = false;
            this.lastActiveTime = System.currentTimeMillis();
        }

        /**
         * In this class only the status-2 branch calls this with true, to start counting.
         */
        DeviceInfo(String muid, String status, String ip, int port, boolean startCount) {
            this.muid = muid;
            this.status = status;
            this.ip = ip;
            this.port = port;
            this.startCount = startCount;
            this.lastActiveTime = System.currentTimeMillis();
        }

        public String getMuid() {
            return muid;
        }

        public String getStatus() {
            return status;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public Boolean getStartCount() {
            return startCount;
        }
        public long getLastActiveTime() {
            return lastActiveTime;
        }

        public void setMuid(String muid) {
            this.muid = muid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setStartCount(Boolean startCount) {
            this.startCount = startCount;
        }
    }

    /**
     * Binds port 61100 and starts the receive loop on the executor. If binding fails, the error is
     * only logged: running stays false and serverSocket stays null, so no receive loop runs.
     */
    @PostConstruct
    public void startServer() {
        try {
            serverSocket = new DatagramSocket(LISTEN_PORT);
            running = true;
            log.info("UDP Server started on port: {}", LISTEN_PORT);
            // 将接收数据包的任务提交到线程池
            executorService.execute(this::receivePackets);
        } catch (SocketException e) {
            log.error("Failed to start UDP server on port: {}", LISTEN_PORT, e);
        }
    }

    /**
     * running is cleared before the socket is closed. That way the SocketException that close
     * causes in the blocked receive call is not logged as an error. shutdown lets the current task
     * finish without interrupting it.
     */
    @PreDestroy
    public void stopServer() {
        running = false;
        if (serverSocket != null && !serverSocket.isClosed()) {
            serverSocket.close();
        }
        executorService.shutdown();
        log.info("UDP Server stopped.");
    }

    /**
     * Reuses one 1024-byte buffer for every datagram, and a longer datagram is cut to that size.
     * handlePacket reads only packet.getLength() bytes, so leftover bytes from an earlier, longer
     * datagram are ignored. Any exception from receive or from handlePacket is caught here. A
     * malformed report or a database error therefore skips only that datagram, and the loop keeps
     * running.
     */
    private void receivePackets() {
        byte[] receiveBuffer = new byte[1024];
        log.info("持续接收UDP数据包,{}",serverSocket.isClosed());
        while (running && !serverSocket.isClosed()) {
            try {
                DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                // Blocks until a datagram arrives or the socket is closed by stopServer.
                serverSocket.receive(receivePacket);
                log.info("处理接收到的数据包");
                handlePacket(receivePacket);
            } catch (Exception e) {
                if (running) { // 只有在服务未停止时才记录错误
                    log.error("Error receiving packet: ", e);
                }
            }
        }
    }

    /**
     * Processes one report in a fixed order: parse muid and status, look up the device, then apply
     * the status-1 block, the no-surplus stop block, the status-2 block and the status-4 blocks in
     * sequence. More than one block can run for the same report; a status-1 report with no surplus
     * gets both a heartbeat and a stop command.
     */
    private void handlePacket(DatagramPacket packet) {
        String deviceIp = packet.getAddress().getHostAddress();
        int devicePort = packet.getPort();
        // Decoded with the platform default charset, while replies are sent as UTF-8.
        String receivedMessage = new String(packet.getData(), 0, packet.getLength());
        System.out.printf("Received from %s:%d - Message: %s%n", deviceIp, devicePort, receivedMessage);

        if (StringUtils.isBlank(receivedMessage)) {
            log.info("接收到的数据包为空");
            return;
        }

        // For "$01|MUABC|..." parsemuid yields "ABC".
        String muid = parsemuid(receivedMessage);

        // Takes the third character of the first field, so "$01" gives "1", "$02" gives "2" and
        // "$04" gives "4". A message shorter than three characters throws here, before the muid
        // check, and receivePackets logs the exception.
        String status = receivedMessage.substring(2, 3);
        log.info("解析得到的muid={}", muid);
        log.info("解析得到的状态码是：{}", status);
        if (Objects.isNull(muid) || muid.isEmpty()) {
            return;
        }


        // Reports from a muid with no device row are dropped after this lookup, with no session
        // created and no reply sent.
        Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
        System.out.println("Device registered: " + muid + " at " + deviceIp + ":" + devicePort);


        if (Objects.isNull(device)) {
            log.info("数据库不存在该设备，muid={}", muid);
            return;
        }

        // Read once before the branches. The later null check and the status-4 counting check use
        // this earlier value, not the entries put by the branches.
        DeviceInfo deviceInfo = deviceMap.get(muid);


        if ("1".equals(status)) {

            if (Objects.isNull(deviceInfo)) {
                log.info("deviceMap缓存中没有{}这个设备", muid);
                deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
            } else {
                // Counting example: a previous status-2 report left startCount true and surplus is
                // 5, so this report stores 4 in surplus and "4" in expireTime. The put below
                // replaces the entry with startCount false, so the next status-1 report takes
                // nothing unless another status-2 report turns counting on again.
                if (deviceInfo.getStartCount() && device.getSurplus() > 0) {
                    log.info("设备状态为01开机，开始计数startCount为true");
                    int count = device.getSurplus();
                    count--;
                    device.setSurplus(count);
                    device.setExpireTime(String.valueOf(count));
                    deviceMapper.updateById(device);
                }
                deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
            }

            //记录经纬度
            String lo = null;
            String la = null;
            // Position is taken from the LO and LA items. The stored coordinates change only when
            // both appear, and a repeated prefix keeps its last value.
            String[] items = receivedMessage.split("\\|");
            for (String item : items) {
                if (item.startsWith("LO")) {
                    lo = item.substring(2);
                }
                if (item.startsWith("LA")) {
                    la = item.substring(2);
                }
            }
            if (Objects.nonNull(lo) && Objects.nonNull(la)) {
                device.setLo(lo);
                device.setLa(la);
                deviceMapper.updateById(device);
            }

            // Captured before parseDeviceInfo, which stores operating status 3. When it was 0
            // beforehand, the call below replaces that 3 with 2.
            Integer operatingStatus = device.getOperatingStatus();
            parseDeviceInfo(device, receivedMessage);
            // Only this one fixed muid gets the upgrade heartbeat; every other device gets the
            // ordinary one.
            if ("000B57020457D4B100001F98".equals(muid)) {
                log.info("muid=***F97，回复升级心跳");
                // deviceMap.get returns the entry just put above, so the reply uses status 1 and
                // this packet's source address.
                replyUpgradeHeartbeat(deviceMap.get(muid), packet);
            } else {
                replyHeartbeat(deviceMap.get(muid), packet);
            }

            // A status-1 detail opens a usage record when none is open. While a record is open,
            // recordUse stores nothing for it.
            DeviceUsageDetail detail = new DeviceUsageDetail();
            detail.setStatus(status);
            recordUse(device, detail);

            if (Objects.equals(operatingStatus, 0)) {
                changeDeviceOperatingStatus(device.getDeviceId(), 2);
            }


        }
        // Runs after the status-1 block, so a device whose surplus is below 1 gets its heartbeat
        // first and then this stop command with ON0 and CF1. After the send, updateStatus is
        // called with "0" for the device.
        if ("1".equals(status) && device.getSurplus() < 1) {
            log.info("设备状态为1，无剩余使用次数，马上停");
            String c1 = "$01|MU{uid}|DT{date}|ON{1}|CF1|WM1|TC000|*{CRC}\r\n";

            String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");

            String replace = c1.replace("{uid}", muid).replace("{date}", now).replace("{1}", "0");
            // Covers everything after the leading '$' up to but not including the last '*'. The
            // trailing '|' before it is included, and the {CRC} placeholder is not.
            String crc = replace.substring(1, replace.lastIndexOf("*"));
            String asciiHex = XorUtil.xorAsciiHex(crc);
            String s = replace.replace("{CRC}", asciiHex);
            byte[] sendData = s.getBytes(StandardCharsets.UTF_8);

            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, packet.getSocketAddress());
            try {
                serverSocket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
            deviceMapper.updateStatus(device.getDeviceId(), "0");

        }


        // Status-2 reports always refresh the last run time and MO first, whatever the surplus.
        if ("2".equals(status)) {

            updateLastRunTime(device);

            //status为2时，解析MO字段
            parseMo(device, receivedMessage);

            // With no surplus, the device gets a stop command with ON0 and SN000 instead of a
            // heartbeat, and no usage detail is recorded.
            if (device.getSurplus() < 1) {
                log.info("设备状态为2，五剩余使用次数，马上听");

                String c2 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";

                String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");
                String replace = c2.replace("{uid}", muid).replace("{date}", now).replace("{1}", "0").replace("{2}", "000");
                String crc = replace.substring(1, replace.lastIndexOf("*"));
                String asciiHex = XorUtil.xorAsciiHex(crc);
                String s = replace.replace("{CRC}", asciiHex);
                byte[] sendData = s.getBytes(StandardCharsets.UTF_8);

                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, packet.getSocketAddress());
                try {
                    serverSocket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The session is refreshed with status 2 and counting off.
                deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
                deviceMapper.updateStatus(device.getDeviceId(), "0");
            } else {
                try {
                    // toLiliao reloads the row, so recordUse works on the stored state, including
                    // operating status 0, rather than on the object read above. Failures here are
                    // logged and do not stop the session update and heartbeat below.
                    Device storedDevice = toLiliao(device.getDeviceId());
                    DeviceUsageDetail detail = parseMsgToDetail(receivedMessage);
                    detail.setStatus(status);
                    recordUse(storedDevice, detail);

                } catch (Exception e) {
                    log.error("记录设备使用发生异常", e);
                }

                // Payment method 1 leaves counting off. Any other value starts counting, so a
                // later status-1 report with surplus, or a status-4 report, takes one from
                // surplus.
                if (device.getPaymentMethod() == 1) {
                    deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
                } else {
                    deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort, true));
                }
                replyHeartbeat(deviceMap.get(muid), packet);
            }

        }


        // When no entry existed before this report, a fresh one with startCount false is stored.
        // It also replaces any entry put by the branches above, and it gives the status-4 check a
        // non-null entry.
        if (Objects.isNull(deviceInfo)) {
            deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
            deviceInfo = deviceMap.get(muid);
        }


        // A shutdown while counting takes one from surplus. For example, 3 becomes 2 and
        // expireTime becomes "2". It then stores a status-4 entry with counting off.
        if ("4".equals(status) && deviceInfo.getStartCount()) {
            log.info("设备状态为4，关机,并且startCount为true");
            int count = device.getSurplus();
            count--;
            device.setSurplus(count);
            device.setExpireTime(String.valueOf(count));
            deviceMapper.updateById(device);
            deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
        }

        // Every status-4 report sets operating status 1 and closes the open usage record with a
        // status-4 detail; errors here are only logged.
        if ("4".equals(status)) {

            try {
                changeDeviceOperatingStatus(device.getDeviceId(), 1);
                updateRecord(device.getDeviceId());
            } catch (Exception e) {
                log.error("更新设备使用记录发生异常", e);
            }
        }

    }

    /**
     * Sends the regular answer to the address the report came from. The device row is reloaded, so
     * ON carries the status most recently stored, for example by reply. Status 1 also echoes the
     * stored CF, status 2 sends SN000, and any other session status sends nothing.
     */
    private void replyHeartbeat(DeviceInfo info, DatagramPacket packet) {
        if (Objects.isNull(info)) {
            log.info("method->replyHeartbeat,DeviceInfo is null");
            return;
        }
        String status = info.getStatus();
        String muid = info.getMuid();
        switch (status) {
            case "1": {
                String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|WM1|TC000|*{CRC}\r\n";
                Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");
                String replace = c01.replace("{uid}", muid).replace("{date}", now).replace("{1}", device.getStatus()).replace("{2}", device.getCf());

                String crc = replace.substring(1, replace.lastIndexOf("*"));
                String asciiHex = XorUtil.xorAsciiHex(crc);
                String message = replace.replace("{CRC}", asciiHex);
                byte[] sendData = message.getBytes(StandardCharsets.UTF_8);
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, packet.getSocketAddress());
                try {
                    serverSocket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "2": {
                String c02 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";
                Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");

                String replace = c02.replace("{uid}", muid).replace("{date}", now).replace("{1}", device.getStatus()).replace("{2}", "000");
                String crc = replace.substring(1, replace.lastIndexOf("*"));
                String asciiHex = XorUtil.xorAsciiHex(crc);
                String msg = replace.replace("{CRC}", asciiHex);
                byte[] sendData2 = msg.getBytes(StandardCharsets.UTF_8);
                DatagramPacket sendPacket2 = new DatagramPacket(sendData2, sendData2.length, packet.getSocketAddress());
                try {
                    serverSocket.send(sendPacket2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each field keeps the value of its last matching item, and a field missing from the report is
     * written as null. CF is the exception: it is filled from the report only while the stored
     * value is blank, so a CF already stored is kept. The method also marks operating status 3 and
     * the current last run time before saving.
     */
    private void parseDeviceInfo(Device device, String msg) {
        String[] items = msg.split("\\|");
        String hw = null;
        String sw = null;
        String ic = null;
        String cf = null;
        String wm = null;
        String cr = null;
        for (String item : items) {
            if (item.startsWith("HW")) {
                hw = item.substring(2);
            }
            if (item.startsWith("SW")) {
                sw = item.substring(2);
            }
            if (item.startsWith("IC")) {
                ic = item.substring(2);
            }
            if (item.startsWith("CF")) {
                cf = item.substring(2);
            }
            if (item.startsWith("WM")) {
                wm = item.substring(2);
            }
            if (item.startsWith("CR")) {
                cr = item.substring(2);
            }
        }
        device.setHw(hw);
        device.setSw(sw);
        device.setIccid(ic);
        if (StringUtils.isBlank(device.getCf())) {
            device.setCf(cf);
        }
        device.setWm(wm);
        device.setCr(cr);
        device.setOperatingStatus(3);
        device.setLastRunTime(LocalDateTime.now());
        log.info("服务器上的LocalDateTime.now()========={}",LocalDateTime.now());
        deviceMapper.updateDeviceInfo(device);
    }


    /**
     * Unlike parseDeviceInfo, the first MO item wins here. The update goes through a fresh Device
     * holding only the id and MO. Under MyBatis-Plus's default of skipping null fields, no other
     * column is written. A report without MO sets null on the passed object but leaves the column
     * untouched.
     */
    private String parseMo(Device device, String msg) {
        String[] items = msg.split("\\|");
        String mo = null;
        for (String item : items) {
            if (item.startsWith("MO")) {
                mo = item.substring(2);
                break;
            }
        }
        device.setMo(mo);
        Device dv = new Device();
        dv.setDeviceId(device.getDeviceId());
        dv.setMo(mo);
        deviceMapper.updateById(dv);
        return mo;
    }

    /**
     * Builds an unsaved detail from the FR, PW, PL, UL and WT items; the last occurrence wins and
     * missing items stay null. The caller sets the status, and recordUse links and inserts the
     * detail.
     */
    private DeviceUsageDetail parseMsgToDetail(String msg) {
        String[] items = msg.split("\\|");
        String fr = null;
        String pw = null;
        String pl = null;
        String ul = null;
        String wt = null;
        for (String item : items) {
            if (item.startsWith("FR")) {
                fr = item.substring(2);
            }
            if (item.startsWith("PW")) {
                pw = item.substring(2);
            }
            if (item.startsWith("PL")) {
                pl = item.substring(2);
            }
            if (item.startsWith("UL")) {
                ul = item.substring(2);
            }
            if (item.startsWith("WT")) {
                wt = item.substring(2);
            }
        }
        DeviceUsageDetail detail = new DeviceUsageDetail();
        detail.setFr(fr);
        detail.setPw(pw);
        detail.setPl(pl);
        detail.setUl(ul);
        detail.setWt(wt);
        return detail;
    }

    /**
     * Updates only the last run time, using the same id-only entity approach as parseMo.
     */
    private void updateLastRunTime(Device device) {
        Device d = new Device();
        d.setDeviceId(device.getDeviceId());
        d.setLastRunTime(LocalDateTime.now());
        deviceMapper.updateById(d);
    }

    /**
     * 设备状态变更为待机占用使用，将设备变为使用中
     *
     * @param deviceId 设备ID
     */
    private Device toLiliao(String deviceId) {
        // Returns null when no row has this id, and recordUse treats that as nothing to record.
        // Operating status is written and the abnormal-use task scheduled only on the change to 0,
        // so repeated status-2 reports do not schedule it again.
        Device device = deviceMapper.selectById(deviceId);
        if (Objects.nonNull(device)) {
            if (device.getOperatingStatus() != 0) {
                device.setOperatingStatus(0);
                deviceMapper.updateById(device);
                deviceTask.addAbnormalDeviceTask(deviceId);//异常使用情况判断
            }
        }
        return device;
    }

    /**
     * Keeps at most one open record (startUseFlag "true") per device: it opens one only when the
     * lookup finds none, and updateRecord closes it. The device row is saved first with a new last
     * run time, as a full update of the passed object.
     */
    private void recordUse(Device device, DeviceUsageDetail detail) {
        if (Objects.isNull(device)) {
            log.info("设备使用记录recordUse->device is null");
            return;
        }
        device.setLastRunTime(LocalDateTime.now());
        deviceMapper.updateById(device);
        // 数据库中的设备使用记录
        DeviceUsageRecord record = deviceUsageRecordMapper.selectOne(new LambdaQueryWrapper<DeviceUsageRecord>()
                .eq(DeviceUsageRecord::getDeviceId, device.getDeviceId())
                .eq(DeviceUsageRecord::getStartUseFlag, "true"));
        if (Objects.nonNull(record)) {
            //记录正启用中
            if ("2".equals(detail.getStatus())) {
                detail.setUsageRecordId(record.getId());
                detail.setCreateTime(LocalDateTime.now());
                usageDetailMapper.insert(detail);
            }
            log.info("设备正在运行");
            return;
        }

        // With no open record, one is started from the device's WM, owner and muid, and this
        // detail, whatever its status, becomes its first detail.
        DeviceUsageRecord deviceUsageRecord = new DeviceUsageRecord();
        deviceUsageRecord.setStartTime(LocalDateTime.now(Clock.systemDefaultZone()));
        deviceUsageRecord.setDeviceId(device.getDeviceId());
        deviceUsageRecord.setStartUseFlag("true");
        deviceUsageRecord.setWm(device.getWm());
        deviceUsageRecord.setBelong(device.getAffiliatedWith());
        deviceUsageRecord.setMuid(device.getMuid());
        deviceUsageRecordMapper.insert(deviceUsageRecord);
        detail.setCreateTime(LocalDateTime.now());
        detail.setUsageRecordId(deviceUsageRecord.getId());
        // The record was inserted just above, so this query for its status-1 details normally
        // finds none and the detail is inserted. It depends on insert having filled in the record
        // id.
        List<DeviceUsageDetail> usageDetails = usageDetailMapper.selectList(new LambdaQueryWrapper<DeviceUsageDetail>()
                .eq(DeviceUsageDetail::getUsageRecordId, deviceUsageRecord.getId())
                .eq(DeviceUsageDetail::getStatus, "1"));
        if (CollectionUtils.isEmpty(usageDetails)) {
            usageDetailMapper.insert(detail);
        }
    }

    /**
     * Closes the device's open record with an end time and the flag "false", then adds a status-4
     * detail to it. With no open record, nothing is written.
     */
    private void updateRecord(String deviceId) {
        DeviceUsageRecord deviceUsageRecord = deviceUsageRecordMapper.selectOne(new LambdaQueryWrapper<DeviceUsageRecord>()
                .eq(DeviceUsageRecord::getDeviceId, deviceId).eq(DeviceUsageRecord::getStartUseFlag, "true"));
        if (Objects.isNull(deviceUsageRecord)) {
            return;
        }
        deviceUsageRecord.setEndTime(LocalDateTime.now(Clock.systemDefaultZone()));
        deviceUsageRecord.setStartUseFlag("false");
        deviceUsageRecordMapper.updateById(deviceUsageRecord);

        DeviceUsageDetail detail = new DeviceUsageDetail();
        detail.setStatus("4");
        detail.setCreateTime(LocalDateTime.now());
        detail.setUsageRecordId(deviceUsageRecord.getId());
        usageDetailMapper.insert(detail);
    }


    /**
     * Reloads the row and saves it whole with the new operating status; a missing row is ignored.
     * Because the row is reloaded, changes held only in other in-memory Device objects are not
     * part of this write.
     */
    private void changeDeviceOperatingStatus(String deviceId, Integer status) {
        Device device = deviceMapper.selectById(deviceId);
        if (Objects.isNull(device)) {
            return;
        }
        device.setOperatingStatus(status);
        deviceMapper.updateById(device);

    }
    /**
     * Pushes a command to a device with a live session, with ON set to the given status and sent
     * to the address stored from its last report. The template follows the session's last status
     * digit: the $01 form for 1 and the $02 form for 2. For 4, nothing is sent, the row is not
     * changed, and true is returned. After a successful send, the status is saved on the row,
     * where replyHeartbeat reads it, so later heartbeats repeat it. Returns false when the session
     * has expired or the send throws.
     */
    public boolean reply(Device device, String status) {
        String muid = device.getMuid();
        DeviceInfo deviceInfo = getDeviceInfo(muid);
        if (Objects.isNull(deviceInfo)) {
            log.info("设备会话已过期，请设备先上报一次数据");
            return false;
        }
        String message = "";
        String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|WM1|TC000|*{CRC}\r\n";
        String c02 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";
        if ("1".equals(deviceInfo.getStatus())) {
            String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");
            String replace = c01.replace("{uid}", muid).replace("{date}", now).replace("{1}", status).replace("{2}", device.getCf());
            String crc = replace.substring(1, replace.lastIndexOf("*"));
            String asciiHex = XorUtil.xorAsciiHex(crc);
            message = replace.replace("{CRC}", asciiHex);
        } else if ("2".equals(deviceInfo.getStatus())) {
            String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");
            String replace = c02.replace("{uid}", muid).replace("{date}", now).replace("{1}", status).replace("{2}", "000");
            String crc = replace.substring(1, replace.lastIndexOf("*"));
            String asciiHex = XorUtil.xorAsciiHex(crc);
            message = replace.replace("{CRC}", asciiHex);
        } else if ("4".equals(deviceInfo.getStatus())) {
            log.info("设备为关机状态");
            return true;
        }
        try {
            log.info("最终发送的数据为：{}", message);
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            // Resolves the stored IP text. An IOException from resolving or sending returns false
            // without saving the status.
            InetAddress address = InetAddress.getByName(deviceInfo.getIp());
            DatagramPacket packet = new DatagramPacket(data, data.length, address, deviceInfo.getPort());
            serverSocket.send(packet);
            System.out.printf("UDP Reply sent to %s:%d -> %s%n", deviceInfo.getIp(), deviceInfo.getPort(), message);

            device.setStatus(status);
            deviceMapper.updateById(device);
            return true;
        } catch (IOException e) {
            log.info("回复设备UDP消息发送异常");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the second '|'-separated field and drops its first two characters, so
     * "$01|MUABC|DT..." gives "ABC". Returns null when no non-empty second field followed by '|'
     * exists, as with "$01|MUABC" alone.
     */
    private String parsemuid(String message) {
        Pattern p = Pattern.compile("^[^|]*\\|([^|]+)\\|");
        Matcher matcher = p.matcher(message);
        if (matcher.find()) {
            return matcher.group(1).substring(2);
        }
        return null;
    }

    /**
     * A live session is one whose entry was created less than 60000 ms ago: created at t, it is
     * returned at t+59999 but not at t+60000. Expired entries are removed unless counting is on. A
     * counting session therefore outlives the timeout, but this method still returns null for it,
     * while handlePacket, reading deviceMap directly, still sees it.
     */
    public DeviceInfo getDeviceInfo(String muid) {
        DeviceInfo deviceInfo = this.deviceMap.get(muid);
        if (Objects.nonNull(deviceInfo) && System.currentTimeMillis() - deviceInfo.getLastActiveTime() < SESSION_TIMEOUT) {
            return deviceInfo;
        }
        // Remove if expired
        if (Objects.nonNull(deviceInfo)) {
            if (!deviceInfo.getStartCount()) {
                deviceMap.remove(muid);
            }
        } else {
            deviceMap.remove(muid);
        }
        return null;
    }

    /**
     * Returns a copy of the map with all entries, including expired ones not yet removed; the
     * DeviceInfo objects are shared with the live map.
     */
    public ConcurrentHashMap<String, DeviceInfo> getOnlineDevices() {
        return new ConcurrentHashMap<>(deviceMap);
    }


    /**
     * Offers the current upgrade package, the row with beCurrentVersion 1, in a status-1 heartbeat
     * whose UP field carries the chunk count; for example, 20 chunks give UP20. It falls back to
     * the ordinary heartbeat when no current upgrade exists, when splitting throws (packages stays
     * null), when splitting yields no chunks, or when there are more than 32 chunks. If the device
     * row is missing, nothing is sent.
     */
    private void replyUpgradeHeartbeat(DeviceInfo info, DatagramPacket packet) {
        if (Objects.isNull(info)) {
            log.info("method->replyHeartbeat,DeviceInfo is null");
            return;
        }
        String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|UP{3}|WM1|TC000|*{CRC}\r\n";

        DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getBeCurrentVersion, 1));
        if(Objects.isNull(deviceUpgrade)) {
            replyHeartbeat(info, packet);
        }else {
            String fileUrl = UPGRADE_PACKAGE_ROOT_PATH + deviceUpgrade.getFileName();
            List<byte[]> packages = null;
            try {
                 packages = fileService.splitFileWithNIO(fileUrl);
            } catch (IOException e) {
                log.error("拆包发生异常-.-.-.-.-.-.-.-.-.", e);
            }
            if (CollectionUtils.isEmpty(packages) || packages.size() > 32) {
                log.info("升级包为空或升级包大小超过1024*32");
                replyHeartbeat(info, packet);
            } else {
                String muid = info.getMuid();
                Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));

                if (Objects.isNull(device)) {
                    return;
                }
                String now = DateUtil.format(new Date(),"yyyyMMddHHmmss");
                String r = c01.replace("{uid}", muid).replace("{date}",
                        now).replace("{1}", device.getStatus())
                        .replace("{2}", device.getCf()).replace("{3}", String.valueOf(packages.size()));
                String crc = r.substring(1, r.lastIndexOf("*"));
                String xorAsciiHex = XorUtil.xorAsciiHex(crc);
                String msg = r.replace("{CRC}", xorAsciiHex);
                log.info("回复升级心跳数据：{}",msg);
                byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
                DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, packet.getSocketAddress());
                try {
                    serverSocket.send(sendPacket);
                } catch (IOException e) {
                    log.error("回复升级心跳包发生异常",e);
                }
            }
        }
    }
}
