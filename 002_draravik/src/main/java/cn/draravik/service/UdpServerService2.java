/*
 * Listens on UDP port 61100 for pipe-separated text messages from devices and answers them with
 * text replies built from templates whose {CRC} slot is filled by XorUtil. A single background
 * thread, started after Spring construction, reads each datagram and passes it to handlePacket.
 * handlePacket extracts the muid and a status code, looks the device up in the database and, per
 * status, updates device columns, usage records, treatment parameters and the Redis cache before
 * calling replyHeartbeat or replyUpgradeHeartbeat. deviceMap holds the last status and sender
 * address per muid, so the public reply method can push a message outside a received packet, while
 * getDeviceInfo treats entries older than 60 seconds as expired. Every send goes through the one
 * serverSocket opened in startServer.
 */
package cn.draravik.service;

import cn.hutool.core.date.DateUtil;
import cn.draravik.constants.Constants;
import cn.draravik.entity.dto.PrDTO;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.entity.po.DeviceUsageDetail;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.UserTreatmentParameters;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.DeviceUpgradeMapper;
import cn.draravik.mapper.DeviceUsageDetailMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.UserTreatmentParametersMapper;
import cn.draravik.task.DeviceTask;
import cn.draravik.utils.XorUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UdpServerService2 {
    private static final Logger log = LoggerFactory.getLogger(UdpServerService2.class);
    // muid==》DeviceInfo
    private ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>();
    /**
     * Created by startServer and stays null if binding the port fails; shared by the receive loop
     * and every send in this class.
     */
    private DatagramSocket serverSocket;
    /**
     * volatile so the receive thread sees the false written by stopServer and does not log the
     * exception raised when the socket is closed under it.
     */
    private volatile boolean running = false;
    /**
     * One worker thread, so packets are handled strictly one after another and the shared receive
     * buffer is never used by two handlers at once.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final int LISTEN_PORT = 61100;
    /**
     * 60 * 1000 = 60000 milliseconds, compared against DeviceInfo.lastActiveTime in getDeviceInfo.
     */
    private static final long SESSION_TIMEOUT = 60 * 1000; // 1 minutes timeout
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
    /**
     * Holds PrDTO objects under their own id for two hours, written in replyHeartbeat case 3 and
     * read back in the status-9 branch of handlePacket using the id from the CI field.
     */
    @Resource(name = "kryoRedisTemplate")
    private RedisTemplate redisTemplate;
    @Resource
    private GeneratePrService generatePrService;
    @Resource
    private UserTreatmentParametersMapper userTreatmentParametersMapper;


    // UDP 固件所在的路径
    private static final String UPGRADE_PACKAGE_ROOT_PATH = Constants.DEVICE_UPGRADE_PACKAGE_ROOT_PATH;
    /**
     * Session snapshot per muid: the last status code received and the address replies go to.
     * Getters and setters come from Lombok; since lastActiveTime is final, only a new instance
     * refreshes it.
     */
    @Getter
    @Setter
    public static  class  DeviceInfo{
        private String muid;
        private String status;
        private String ip;
        private int  port;

        /**
         * Set true only by the status-2 branch of handlePacket when the payment method is not 1;
         * getDeviceInfo leaves an expired entry in the map when this is true.
         */
        private Boolean startCount=false;
        /**
         * Milliseconds since the epoch at construction time, the base for the 60-second expiry.
         */
        private final long lastActiveTime;

        DeviceInfo(String muid,String status,String ip,int port){
            this.muid=muid;
            this.status=status;
            this.ip=ip;
            this.port=port;
            this.startCount =false;
            this.lastActiveTime=System.currentTimeMillis();
        }
        DeviceInfo(String muid,String status,String ip,int port,boolean startCount){
            this.muid=muid;
            this.status=status;
            this.ip=ip;
            this.port=port;
            this.startCount =startCount;
            this.lastActiveTime=System.currentTimeMillis();
        }



    }
    /**
     * Runs once after Spring injection. On a bind failure the error is only logged, running stays
     * false and no packets are ever read.
     */
    @PostConstruct
    public void startServer() {
        try {
            // Bind the server to all interfaces on port 61100
            serverSocket = new DatagramSocket(LISTEN_PORT);
            running = true;
            log.info("UDP Server started on port: {}", LISTEN_PORT);
            // The receive loop blocks on each receive call, so it runs on the worker thread
            // instead of inside this startup callback.
            executorService.execute(this::receivePackets);
        } catch (SocketException e) {
            log.error("Failed to start UDP server on port: {}", LISTEN_PORT, e);
        }
    }

    // Method to stop the server gracefully
    @PreDestroy
    public void stopServer() {
        // Clear the flag before closing: close makes the blocked receive throw, and the loop
        // checks running to skip logging that expected exception and then exits.
        running = false;
        if (serverSocket != null && !serverSocket.isClosed()) {
            serverSocket.close();
        }
        // shutdown stops the executor from taking new tasks; it does not wait for the receive task
        // to end.
        executorService.shutdown();
        log.info("UDP Server stopped.");
    }

    // Method to continuously receive and process UDP packets
    private void receivePackets() {
        // One 1024-byte buffer reused for every packet; DatagramPacket truncates a longer datagram
        // to 1024 bytes. Reuse works because handlePacket finishes before the next receive starts.
        byte[] receiveBuffer = new byte[1024];
        log.info("持续接收UDP数据包,{}",serverSocket.isClosed());
        while (running && !serverSocket.isClosed()) {
            try {
                DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                serverSocket.receive(receivePacket);
                log.info("处理接收到的数据包");
                handlePacket(receivePacket);
            } catch (Exception e) {
                if (running) {
                    log.error("Error receiving packet: ", e);
                }
            }
        }
    }

    // Handle received package from devices
    private void handlePacket(DatagramPacket packet) {
        String deviceIp = packet.getAddress().getHostAddress();
        int devicePort = packet.getPort();
        // Decoded with the platform default charset over only the received length, so bytes left
        // in the buffer from an earlier, longer packet are ignored.
        String receivedMessage = new String(packet.getData(), 0, packet.getLength());
        log.info("Received from {}:{} - Message: {}", deviceIp, devicePort, receivedMessage);
        if (StringUtils.isBlank(receivedMessage )){
            log.info("接收到的数据包为空");
            return;
        }
        // parsemuid returns the second pipe-separated field without its two-character prefix, or
        // null when there is no second field.
        String muid = parsemuid(receivedMessage);
        // 状态机编码
        String status = receivedMessage.substring(2, 3);
        String status2= receivedMessage.substring(1, 3);
        if ("30".equals(status2)){
            status="9";
        }
        log.info("解析得到的muid={}", muid);
        log.info("解析得到的状态码是：{}", status);
        // A null or empty muid, or a muid with no database row, ends handling here with no reply
        // sent.
        if (muid != null && !muid.isEmpty()) {
            Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
            System.out.println("Device registered: " + muid + " at " + deviceIp + ":" + devicePort);
            // 设备备案之后才可以正常使用
            if (Objects.isNull(device)) {
                log.info("数据库不存在该设备，muid={}",muid);
            }else {
                // Captured before any branch replaces the entry, so it holds the previous session
                // or null, and the check after the status-3 block relies on that.
                DeviceInfo deviceInfo = deviceMap.get(muid);
                // Status 1: the device reports its address, LO and LA values and version fields,
                // and gets either an upgrade heartbeat or a normal one.
                if ("1".equals(status)){
                    if (Objects.isNull(deviceInfo)){
                        log.info("deviceMap缓存中没有{}这个设备",muid);
                        deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                    }else {
                        deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                    }

                    String lo = null;
                    String la = null;
                    // LO and LA are written only when both fields are present; if a prefix
                    // repeats, the last field wins.
                    String[] items = receivedMessage.split("\\|");
                    for (String item : items) {
                        if (item.startsWith("LO")){
                            lo=item.substring(2);
                        }
                        if (item.startsWith("LA")){
                            la=item.substring(2);
                        }
                    }
                    if (lo!=null && la!=null){
                        device.setLo(lo);
                        device.setLa(la);
                        deviceMapper.updateById(device);
                    }

                    // Read before parseDeviceInfo sets operating status 3 on this same object and
                    // saves it; this earlier value decides the switch to 2 below.
                    Integer operatingStatus = device.getOperatingStatus();
                    parseDeviceInfo(device,receivedMessage);

                    DeviceUpgrade upgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getBeCurrentVersion, 1));
                    // Re-read after parseDeviceInfo saved the reported versions, so the comparison
                    // uses the stored values. The upgrade heartbeat is chosen only when the
                    // current firmware record's hardware version equals the device's, its software
                    // version differs and the device's upgrade switch is 1.
                    Device nDevice = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                    if (Objects.nonNull(upgrade) && upgrade.getHVersion().equals(nDevice.getHw()) && !upgrade.getSVersion().equals(nDevice.getSw())
                            && nDevice.getUpgradeSwitch() == 1) {
                        log.info("回复升级心跳,回复升级心跳回复升级心跳,回复升级心跳,回复升级心跳");
                        replyUpgradeHeartbeat(deviceMap.get(muid), packet);
                    } else {
                        replyHeartbeat(deviceMap.get(muid), packet, null, null);
                    }
                    // Only the status is set on this detail; recordUse opens a usage record when
                    // none is open.
                    DeviceUsageDetail detail = new DeviceUsageDetail();
                    detail.setStatus(status);
                    recordUse(device, detail);

                    // 修改设备的使用状态

                    if (Objects.equals(operatingStatus, 0)){
                        // Devices whose operating status was 0 before this heartbeat move to 2;
                        // any other earlier value stays at the 3 written by parseDeviceInfo and
                        // saved again by recordUse.
                        changeDeviceOperatingStatus(device.getDeviceId(),2);
                    }
                }
                // Runs after the status-1 block and for any status: it fires when free count is
                // below 1 and either a status-1 device has surplus below 1 or forcePay is 1.
                // Example: status 2, forcePay 1, freeCount 0 sends this $01 stop and then the $02
                // stop from the status-2 block below.
                if (((("1".equals(status) && device.getSurplus() < 1) || device.getForcePay()==1) && device.getFreeCount()<1)){

                    log.info("设备状态为1，无剩余使用次数，马上停,强制付费");
                    String c1 = "$01|MU{uid}|DT{date}|ON{1}|CF1|WM1|TC000|*{CRC}\r\n";
                    String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                    // ON is filled with 0, and CF, WM and TC are fixed in the template. The
                    // checksum input is everything between the leading '$' and the last '*', and
                    // the XorUtil result replaces {CRC}; every outgoing message in this class is
                    // built the same way.
                    String replace = c1.replace("{uid}", muid).replace("{date}",now).replace("{1}","0");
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
                    // The stored status becomes "0" after the stop message, whether or not the
                    // send succeeded.
                    deviceMapper.updateStatus(device.getDeviceId(),"0");
                }
                // Status 2: the device is running. The session continues only while surplus is at
                // least 1 and forcePay is not 1, or while any free count remains.
                if ("2".equals(status)){
                    // 说明设备在运行
                    updateLastRunTime(device);
                    // 解析出设备当前的运行状态
                    parseMo(device, receivedMessage);
                    if ((device.getSurplus()>=1 && device.getForcePay()!=1) || device.getFreeCount()>=1){
                        try {
                            // toLiliao reloads the device and, if its operating status is not 0,
                            // sets it to 0 and queues it with deviceTask; recordUse then saves
                            // this reloaded copy.
                            Device storedDevice = toLiliao(device.getDeviceId());
                            // Usage values come from the FR, PW, PL, UL and WT fields; any failure
                            // in this block is logged and the heartbeat reply below is still sent.
                            DeviceUsageDetail detail = parseMsgToDetail(receivedMessage);
                            detail.setStatus(status);
                            recordUse(storedDevice, detail);
                        }catch (Exception e){
                            log.error("记录设备使用发生异常",e);
                        }
                        // Payment method 1 gives a plain session; any other value marks the
                        // session with startCount true, which keeps it in deviceMap past expiry.
                        if (Objects.equals(device.getPaymentMethod(), 1)){
                            deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                        }else {
                            deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort,true ));
                        }
                        replyHeartbeat(deviceMap.get(muid),packet,null,null);
                    }else {
                        // Same stop sequence as the forced stop above but in the $02 form with SN
                        // 000; the session is refreshed with status 2 and the stored status set to
                        // "0".
                        log.info("设备状态为2，五剩余使用次数，马上听");
                        String c2 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";
                        String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                        String replace = c2.replace("{uid}", muid).replace("{date}",now).replace("{1}","0").replace("{2}","000");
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
                        deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                        deviceMapper.updateStatus(device.getDeviceId(),"0");
                    }

                }

                // 状态码为3，上报pr数据
                if ("3".equals(status)){
                    //  重新设置deviceInfo的各种属性
                    deviceMap.put(muid, new DeviceInfo(muid, status, deviceIp, devicePort));
                    // The user id passed to generatePr and stored on each parameter row is the
                    // constant 9.
                    Integer appUserId = 9;
                    PrDTO prDTO = generatePrService.generatePr(appUserId);
                    if (Objects.nonNull(prDTO)){
                        List<PrDTO.PrItem> prItems = prDTO.getPrItems();
                        if (CollectionUtils.isNotEmpty(prItems)){
                            // One parameter row per PR item, tagged with this device and status 1;
                            // deleteUserTreatParam sets these to 0 when the device shuts down.
                            List<UserTreatmentParameters> list = new ArrayList<>();
                            for (PrDTO.PrItem prItem : prItems) {
                                UserTreatmentParameters userTreatmentParameters = new UserTreatmentParameters();
                                userTreatmentParameters.setAppUserId(appUserId);
                                userTreatmentParameters.setDeviceId(device.getDeviceId());
                                userTreatmentParameters.setFr(prItem.getFr());
                                userTreatmentParameters.setPl(prItem.getPl());
                                userTreatmentParameters.setPw(prItem.getPw());
                                userTreatmentParameters.setUl(prItem.getUl());
                                userTreatmentParameters.setTl(prItem.getTl());
                                userTreatmentParameters.setCreateTime(LocalDateTime.now());
                                userTreatmentParameters.setStatus(1);
                                list.add(userTreatmentParameters);
                            }
                            // 插庥用户治疗参数之前先判断是否已经存在，存在就不需要插入了
                            List<UserTreatmentParameters> userTreatmentParametersList = userTreatmentParametersMapper.selectList(new LambdaQueryWrapper<UserTreatmentParameters>().eq(UserTreatmentParameters::getAppUserId, appUserId));
                            // Rows are inserted only when that user has none at all, so a later
                            // status-3 message inserts nothing even if its PR items differ.
                            if (CollectionUtils.isEmpty(userTreatmentParametersList)){
                                //  批量插入
                                userTreatmentParametersMapper.insert(list);
                            }

                        }
                    }
                    // Sent even when generatePr returned null, in which case replyHeartbeat
                    // answers with the default CI00/CN00 message.
                    replyHeartbeat(deviceMap.get(muid), packet, prDTO,null);
                }

                // Creates a session for statuses not handled above, such as 4, so later reply
                // calls have an address. For a first-time status-1 message this puts a second
                // fresh entry, because deviceInfo was captured before the status-1 put.
                if (Objects.isNull(deviceInfo)){
                    deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                    deviceInfo = deviceMap.get(muid);
                }
                // 处理状态码为9（机器上报tn参数
                if ("9".equals(status)){
                    // 重新设置deviceInfo的各种属性
                    deviceMap.put(muid,new DeviceInfo(muid,status,deviceIp,devicePort));
                    String prId = null;
                    String tn = null;
                    // CI carries the PR id cached by replyHeartbeat case 3 and TN the 1-based item
                    // number; a missing CI, or an id gone from Redis after two hours, leaves prDTO
                    // null.
                    String[] items = receivedMessage.split("\\|");
                    for (String item : items) {
                        if (item.startsWith("CI")){
                            prId = item.substring(2);
                        }
                        if (item.startsWith("TN")){
                            tn = item.substring(2);
                        }
                    }

                    PrDTO prDTO = prId == null ? null : (PrDTO) redisTemplate.opsForValue().get(prId);

                    if (Objects.isNull(prDTO)){
                        log.info("status=9,proDTO is null;status=9,proDTO is null;");
                        log.info("status=9,proDTO is null;status=9,proDTO is null;");
                        log.info("status=9,proDTO is null;status=9,proDTO is null;");
                        log.info("status=9,proDTO is null;status=9,proDTO is null;");
                        log.info("status=9,proDTO is null;status=9,proDTO is null;");
                    }
                    // Re-read so the reply uses the status-9 entry just put, not the one captured
                    // earlier.
                    deviceInfo = deviceMap.get(muid);
                    replyHeartbeat(deviceInfo,packet,prDTO,tn);
                }

                // 处理状态为4（设备正常关机
                if ("4".equals(status)){
                    // Status 4: shutdown. Each step works from a fresh database read; an exception
                    // in any step is logged and skips the steps after it.
                    try {
                        Device selectById = deviceMapper.selectById(device.getDeviceId());
                        // 使用完暴力一次设置为1
                        if (selectById.getForcePay()==2){
                            // forcePay 2 becomes 1 with status "0" when the session ends, so with
                            // no free count left the next heartbeat meets the forced-stop check
                            // above.
                            Device forcePayUpdate = new Device();
                            forcePayUpdate.setDeviceId(device.getDeviceId());
                            forcePayUpdate.setForcePay(1);
                            forcePayUpdate.setStatus("0");
                            deviceMapper.updateById(forcePayUpdate);
                        }
                        // 使用完减少免疗次数
                        if (selectById.getFreeCount()>0){
                            // Example: freeCount 3 becomes 2, and 0 is left as is. The update
                            // object carries only the id and the changed column.
                            Device freeCountUpdate = new Device();
                            freeCountUpdate.setDeviceId(device.getDeviceId());
                            freeCountUpdate.setFreeCount(selectById.getFreeCount()-1);
                            deviceMapper.updateById(freeCountUpdate);
                        }
                        // 关机释放设备
                        // 修改设备为空闲
                        changeDeviceOperatingStatus(device.getDeviceId(),1);
                        // Closes the open usage record and adds a status-4 detail, then
                        // deactivates the device's treatment parameters.
                        updateRecord(device.getDeviceId());
                        deleteUserTreatParam(device.getDeviceId());
                    }catch (Exception e){
                        log.error("更新设备使用记录发生异常",e);
                    }

                }
            }
        }
    }
    private void getPR(DeviceInfo info,DatagramPacket packet){
        if (Objects.isNull(info)){
            log.info("method->replyHeartbeat,DeviceInfo is null");
            return;
        }
        String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|WM1|TC000|PR1|*{CRC}\r\n";


    }
    /**
     * Sends the reply for the status stored in the DeviceInfo to the address the packet came from.
     * Statuses 1 and 2 echo the device's stored status in ON, 3 announces a PR, 9 sends one PR
     * item, and any other status, including 4, sends nothing. A null DeviceInfo also sends
     * nothing.
     */
    private void replyHeartbeat(DeviceInfo info,DatagramPacket packet,PrDTO prDTO,String tn){

        if (Objects.isNull(info)){
            log.info("method->replyHeartbeat,DeviceInfo is null");
            return;
        }
        String status = info.getStatus();
        String muid = info.getMuid();
        switch (status){
            case "1": {
                // 状态码为1，回复心跳包
                String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|WM1|TC000|*{CRC}\r\n";
                // Reads the device again by muid so ON and CF carry the stored status and CF,
                // which reply and parseDeviceInfo may have changed.
                Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                String replace = c01.replace("{uid}", muid).replace("{date}",now).replace("{1}", device.getStatus()).replace("{2}", device.getCf());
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
                // 状态码为2，回复心跳包
                String c02 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";
                Device device2 = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                String now2 = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                String replace2 = c02.replace("{uid}", muid).replace("{date}",now2).replace("{1}", device2.getStatus()).replace("{2}", "000");
                String crc2 = replace2.substring(1, replace2.lastIndexOf("*"));
                String asciiHex2 = XorUtil.xorAsciiHex(crc2);
                String msg = replace2.replace("{CRC}", asciiHex2);
                byte[] sendData2 = msg.getBytes(StandardCharsets.UTF_8);
                DatagramPacket sendPacket2 = new DatagramPacket(sendData2, sendData2.length, packet.getSocketAddress());
                try {
                    serverSocket.send(sendPacket2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "3": {
                // 回传PR数据
                //3:回传PR 参数 XX ： 随机数 NN ： 参数数量 当 XX 和 NN 都为 0 时， 参数编号就是最新有效的， 参数数量由参数编号确定
                String defaultDm = "$03|MU{uid}|CI00|CN00|*{CRC}\r\n";
                String dm = "$03|MU{uid}|CI{1}|CN{2}|*{CRC}\r\n";
                // prDTO为空
                if (prDTO==null){
                    log.info("status==3;prDTO=====null;===null");
                    defaultDm = defaultDm.replace("{uid}", muid);
                    String substring = defaultDm.substring(1, defaultDm.lastIndexOf("*"));
                    String xorAsciiHex = XorUtil.xorAsciiHex(substring);
                    String s = defaultDm.replace("{CRC}", xorAsciiHex);
                    byte[] sendData3 = s.getBytes(StandardCharsets.UTF_8);
                    DatagramPacket datagramPacket = new DatagramPacket(sendData3, sendData3.length, packet.getSocketAddress());
                    try {
                        serverSocket.send(datagramPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                log.info("prDTO========={}",prDTO.toString());
                // Cached under its own id for two hours so the status-9 branch of handlePacket can
                // find it from the CI value the device sends back.
                redisTemplate.opsForValue().set(prDTO.getId(),prDTO,2, TimeUnit.HOURS);
                List<PrDTO.PrItem> prItems = prDTO.getPrItems();
                String cn;
                // CN is at least two digits: 3 items give "03" and 12 give "12"; 100 or more items
                // would give three digits.
                if (prItems.size()>9){
                    cn = String.valueOf(prItems.size());
                }else {
                    cn = "0"+prItems.size();
                }
                dm = dm.replace("{uid}", muid).replace("{1}", prDTO.getId()).replace("{2}", cn);
                String substring = dm.substring(1, dm.lastIndexOf("*"));
                String xorAsciiHex = XorUtil.xorAsciiHex(substring);
                String s = dm.replace("{CRC}", xorAsciiHex);
                log.info("回传给硬件的数据：{}",s);

                byte[] sendData3 = s.getBytes(StandardCharsets.UTF_8);
                DatagramPacket datagramPacket = new DatagramPacket(sendData3, sendData3.length, packet.getSocketAddress());
                try {
                    serverSocket.send(datagramPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "9": {
                // status为9,时候通过redis中的缓存取出prDTO，然后下发参数和通道给定时机
                if (prDTO == null){
                    log.info("case=9,prDTO=null;case=9,prDTO=null;case=9,prDTO=null;case=9,prDTO=null;case=9,prDTO=null;case=9,prDTO=null");
                    // A fixed default parameter message is sent when no PR was found for the CI
                    // value.
                    String defaultDm9 = "$30|MU{uid}|CI123456790123456|TN01|FR03|PW50|PL08|UL01|TL017|*{CRC}\r\n".replace("{uid}", muid);
                    String substring = defaultDm9.substring(1, defaultDm9.lastIndexOf("*"));
                    String xorAsciiHex = XorUtil.xorAsciiHex(substring);
                    String s = defaultDm9.replace("{CRC}", xorAsciiHex);
                    byte[] sendData3 = s.getBytes(StandardCharsets.UTF_8);
                    DatagramPacket datagramPacket = new DatagramPacket(sendData3, sendData3.length, packet.getSocketAddress());
                    try {
                        serverSocket.send(datagramPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                List<PrDTO.PrItem> prItems = prDTO.getPrItems();
                // TN is 1-based: "01" selects index 0. A null or non-numeric TN throws
                // NumberFormatException and a number past the list throws
                // IndexOutOfBoundsException; both reach the receive loop, which logs them, and no
                // reply is sent.
                PrDTO.PrItem prItem = prItems.get(Integer.parseInt(tn) - 1);
                // CI echoes the PR id and TN the requested number, followed by that item's FR, PW,
                // PL, UL and TL values.
                String cm9 = "$30|MU{uid}|CI{1}|TN{2}|FR{3}|PW{4}|PL{5}|UL{6}|TL{7}|*{CRC}\r\n";
                cm9 = cm9.replace("{uid}", muid)
                        .replace("{1}", prDTO.getId())
                        .replace("{2}", tn)
                        .replace("{3}", prItem.getFr())
                        .replace("{4}", prItem.getPw())
                        .replace("{5}", prItem.getPl())
                        .replace("{6}", prItem.getUl())
                        .replace("{7}", prItem.getTl())
                ;
                String substring = cm9.substring(1, cm9.lastIndexOf("*"));
                String xorAsciiHex = XorUtil.xorAsciiHex(substring);
                String s = cm9.replace("{CRC}", xorAsciiHex);
                log.info("status=9,远程下参数数据是：{}",s);
                byte[] sendData3 = s.getBytes(StandardCharsets.UTF_8);
                DatagramPacket datagramPacket = new DatagramPacket(sendData3, sendData3.length, packet.getSocketAddress());
                try {
                    serverSocket.send(datagramPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                break;
            }
            default:
                // Unknown status, handle accordingly
                break;
        }
    }

    /**
     * 解析设备上报的硬件版本、软件版本、ICCID、等这些信息
     * @param device
     * @param msg
     */
    private void parseDeviceInfo(Device device, String msg) {
        // Each field keeps the text after its two-letter prefix; the last occurrence wins, and a
        // missing field stays null when passed to updateDeviceInfo.
        String[] items = msg.split("\\|");
        String hw = null;
        String sw = null;
        String ic = null;
        String cf = null;
        String wm = null;
        String cr = null;
        for (String item : items) {
            if (item.startsWith("HW")){
                hw = item.substring(2);
            }
            if (item.startsWith("SW")){
                sw = item.substring(2);
            }
            if (item.startsWith("IC")){

                ic=item.substring(2);
            }
            if (item.startsWith("CF")){
                cf=item.substring(2);
            }
            if (item.startsWith("WM")){
                wm=item.substring(2);
            }
            if (item.startsWith("CR")){
                cr=item.substring(2);
            }
        }
        device.setHw(hw);
        device.setSw(sw);
        device.setIccid(ic);
        // A CF already stored is kept; the reported CF is used only when the stored one is blank.
        if (StringUtils.isBlank(device.getCf())){
            device.setCf(cf);
        }
        device.setWm(wm);
        device.setCr(cr);
        // These values are set on the passed object, which handlePacket keeps using, so its later
        // recordUse save writes them again.
        device.setOperatingStatus(3);
        device.setLastRunTime(LocalDateTime.now());
        log.info("解析设备回复的数据得到的硬件版本为：{}，软件版本为：{}",hw,sw);
        log.info("服务器上的LocalDateTime.now()========={}",LocalDateTime.now());
        deviceMapper.updateDeviceInfo(device);

    }

    /**
     * 获取设备当前运行状态
     * @param device
     * @param msg
     */
    private String parseMo(Device device, String msg) {
        // Only the first MO field is used. The update entity carries just the id and MO, so
        // MyBatis-Plus' default skipping of null fields leaves other columns alone, while the
        // passed device also gets MO.
        String[] items = msg.split("\\|");
        String mo = null;
        for (String item : items) {
            if (item.startsWith("MO")){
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

    private void deleteUserTreatParam(String deviceId){

        // Rows are kept and only their status set to 0, for every parameter row of the device.
        LambdaUpdateWrapper<UserTreatmentParameters> updateWrapper = new LambdaUpdateWrapper<UserTreatmentParameters>().set(UserTreatmentParameters::getStatus, 0).eq(UserTreatmentParameters::getDeviceId, deviceId);
        userTreatmentParametersMapper.update(updateWrapper);
    }

    private DeviceUsageDetail parseMsgToDetail(String msg){
        // Same prefix scan as parseDeviceInfo; the caller sets the status on the returned detail.
        String[] items = msg.split("\\|");
        String fr = null;
        String pw = null;
        String pl = null;
        String ul = null;
        String wt = null;
        for (String item : items) {
            if (item.startsWith("FR")){
                fr = item.substring(2);
            }
            if (item.startsWith("PW")){
                pw = item.substring(2);
            }
            if (item.startsWith("PL")){
                pl = item.substring(2);
            }
            if (item.startsWith("UL")){
                ul= item.substring(2);
            }
            if (item.startsWith("WT")){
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

    private  void updateLastRunTime(Device device){
        // Partial entity with only the id and last run time, so no other column is written.
        Device d = new Device();
        d.setDeviceId(device.getDeviceId());
        d.setLastRunTime(LocalDateTime.now());
        deviceMapper.updateById(d);
    }

    /**
     * Reloads the device by id; if its operating status is not 0 it is set to 0, saved and passed
     * to deviceTask.addAbnormalDeviceTask. Returns the reloaded device, or null when the id has no
     * row.
     */
    private Device toLiliao(String deviceId){
        Device device = deviceMapper.selectById(deviceId);
        // 设备正在运行时候，心跳包如果发现有异常，设备状态改为待检测
        if (Objects.nonNull(device) && device.getOperatingStatus()!=0){
            device.setOperatingStatus(0);
            deviceMapper.updateById(device);
            // 添加到异常set队列
            deviceTask.addAbnormalDeviceTask(deviceId);
        }
        return device;
    }
    /**
     * 记录设备使用
     * 1，不存在使用记录的新增使用记录
     * 2，判断status为2,如果存在使用记录且和上一条的时间间隔超过30秒记录设备使用, 没有记录则记录设备使用
     * 3，当前存在使用记录且不是status不是2则不作记录
     *
     * @param detail 需要记录的日志信息解析后的对象
     */
    private void recordUse(Device device, DeviceUsageDetail detail){
        // A null device means nothing is recorded and nothing is saved.
        if (Objects.isNull(device)){
            log.info("设备使用记录recordUse->device is null");
            return;
        }
        // Saves the whole device object, so any fields the caller changed on it are written too.
        device.setLastRunTime(LocalDateTime.now());
        deviceMapper.updateById(device);


        // 检查设备运行状态
        DeviceUsageRecord record = deviceUsageRecordMapper.selectOne(new LambdaQueryWrapper<DeviceUsageRecord>()
                .eq(DeviceUsageRecord::getDeviceId, device.getDeviceId())
                .eq(DeviceUsageRecord::getStartUseFlag, "true")
        );
        // 存在使用记录的业务流程
        if (Objects.nonNull(record)) {
            // status为2，且和上一条记录时间间隔超过30秒，记录使用记录
            DeviceUsageDetail selectOne = usageDetailMapper.selectOne(new LambdaQueryWrapper<DeviceUsageDetail>().eq(DeviceUsageDetail::getUsageRecordId, record.getId()).orderByDesc(DeviceUsageDetail::getCreateTime).last("limit 1"));
            // Example: last detail at 10:00:00 and now 10:00:45 gives 45 seconds, so a status-2
            // detail is inserted; at exactly 30 seconds it is not. With an open record, any other
            // status records nothing.
            long seconds = Duration.between(selectOne.getCreateTime(), LocalDateTime.now()).getSeconds();
            if ("2".equals(detail.getStatus()) && seconds>30){
                detail.setUsageRecordId(record.getId());
                detail.setCreateTime(LocalDateTime.now());
                usageDetailMapper.insert(detail);
            }
            log.info("设备正在运行");
            return ;
        }
        // 开始记录设备使用记录记录
        DeviceUsageRecord deviceUsageRecord = new DeviceUsageRecord();
        deviceUsageRecord.setStartTime(LocalDateTime.now(Clock.systemDefaultZone()));
        deviceUsageRecord.setDeviceId(device.getDeviceId());
        deviceUsageRecord.setStartUseFlag("true");
        deviceUsageRecord.setWm(device.getWm());
        deviceUsageRecord. setBelong(device.getAffiliatedWith());
        deviceUsageRecord.setMuid(device.getMuid());
        deviceUsageRecordMapper.insert(deviceUsageRecord);
        // 全次数付费减少相应的计费次数
        if ( device.getPaymentMethod()!=null && device.getPaymentMethod()==2&& device.getSurplus()>0){
            // 设备使用更新剩余可使用次数
            int count =device.getSurplus()-1;
            // Payment method 2 with surplus above 0 uses up one: surplus 5 becomes 4, and the same
            // 4 is stored as the text of expireTime.
            device.setSurplus(count);
            device.setExpireTime(String.valueOf(count));
            deviceMapper.updateById(device);
        }
        // 记录使用详情
        detail.setCreateTime(LocalDateTime.now());
        // Uses the id that MyBatis-Plus fills in on the insert above; the detail is added only if
        // the new record has no status-1 detail yet.
        detail.setUsageRecordId(deviceUsageRecord.getId());
        List<DeviceUsageDetail> usageDetails = usageDetailMapper.selectList(new LambdaQueryWrapper<DeviceUsageDetail>()
                .eq(DeviceUsageDetail::getUsageRecordId, deviceUsageRecord.getId())
                .eq(DeviceUsageDetail::getStatus, "1")

        );
        if (CollectionUtils.isEmpty(usageDetails)){
            usageDetailMapper.insert(detail);
        }

    }

    /**
     *  当设备关机时候找到需要数据库中结束的使用记录更新关机时间
     */
    private void updateRecord(String deviceId) {
        // 设备关机时候传值 找到设备的使用记录根据状态时候需要更新时间标记设备记录
        DeviceUsageRecord deviceUsageRecord = deviceUsageRecordMapper.selectOne(new LambdaQueryWrapper<DeviceUsageRecord>()
                .eq(DeviceUsageRecord::getDeviceId, deviceId)
                .eq(DeviceUsageRecord::getStartUseFlag, "true")
        );
        // With no open record there is nothing to close, and no shutdown detail is written.
        if (Objects.isNull(deviceUsageRecord)){
            return ;
        }
        // 不为空直接修改结束时间和使用标记
        deviceUsageRecord.setEndTime(LocalDateTime.now(Clock.systemDefaultZone()));
        deviceUsageRecord.setStartUseFlag("false");
        deviceUsageRecordMapper.updateById(deviceUsageRecord);

        // 记录关机详情
        DeviceUsageDetail detail = new DeviceUsageDetail();
        // The status-4 detail marks the shutdown in the record's detail list, after the status-1
        // and status-2 details written by recordUse.
        detail.setStatus("4");
        detail.setCreateTime(LocalDateTime.now());
        detail.setUsageRecordId(deviceUsageRecord.getId());
        usageDetailMapper.insert(detail);
    }

    /**
     *  修改设备运营状态
     *  0=待检测，1=已检测，可使用；2.正在使用；3.准备就绪
     */
    private void changeDeviceOperatingStatus(String deviceId,Integer status){

            // Loads the full row and writes it back with only the operating status changed; an
            // unknown id is ignored.
            Device device = deviceMapper.selectById(deviceId);
            if (Objects.isNull(device)){
                return;
            }
            device.setOperatingStatus(status);
            deviceMapper.updateById(device);

    }

    // Method to reply to a device with the given status
    public boolean  reply(Device device, String status) {

        // Pushes a message to the device's last known address outside a received packet, with ON
        // set to the given status. Returns false when no live session exists or the send fails.
        String muid = device.getMuid();
        DeviceInfo deviceInfo = getDeviceInfo(muid);
        // getDeviceInfo returns null for sessions 60 seconds old or older, and for muids never
        // seen.
        if(deviceInfo == null) {
            log.info("设备会话已过期，请设备先上报一次数据");
            return false;
        }
        String message = "";
        String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|WM1|TC000|*{CRC}\r\n";
        String c02 = "$02|MU{uid}|DT{date}|ON{1}|SN{2}|*{CRC}\r\n";
        // The template follows the cached session status, not the status argument: session 1 gets
        // the $01 form with the stored CF, session 2 the $02 form with SN 000.
        if ("1".equals(deviceInfo.getStatus())){
            String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
            String replace = c01.replace("{uid}", muid).replace("{date}",now).replace("{1}", status).replace("{2}", device.getCf());
            String crc = replace.substring(1, replace.lastIndexOf("*") );
            String asciiHex = XorUtil.xorAsciiHex(crc);
            message = replace.replace("{CRC}", asciiHex);
        }else if ("2".equals(deviceInfo.getStatus())){
            String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
            String replace = c02.replace("{uid}", muid).replace("{date}",now).replace("{1}", status).replace("{2}", "000");
            String crc = replace.substring(1, replace.lastIndexOf("*"));
            String asciiHex = XorUtil.xorAsciiHex(crc);
            message = replace.replace("{CRC}", asciiHex);
        }else if ("4".equals(deviceInfo.getStatus())){
            log.info("设备为关机状态");
            return true;
        }

        try {
            log.info("最终发送的数据为：{}",message);
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            InetAddress address = InetAddress.getByName(deviceInfo.getIp());
            DatagramPacket packet = new DatagramPacket(data, data.length, address, deviceInfo.getPort());
            serverSocket.send(packet);
            System.out.printf("UDP Reply sent to %s:%d -> %s%n", deviceInfo.getIp(), deviceInfo.getPort(), message);
            // The new status is saved only after the send succeeds; on IOException the row is
            // unchanged and false is returned.
            device.setStatus(status);
            deviceMapper.updateById(device);
            return true;
        }catch (IOException e){
            log.info("回复设备UDP消息发送异常");
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Captures the second pipe-separated field and drops its first two characters. Example:
     * "$01|MUA1B2|DT..." yields "A1B2"; a message with no second '|' yields null.
     */
    private String parsemuid(String message) {

        // 创建一个正则表达式来匹配MU后面的数字部分
        Pattern p = Pattern.compile("^[^|]*\\|([^|]+)\\|");
        Matcher matcher = p.matcher(message);
        if (matcher.find()) {
            // 提取匹配到的组并返回
            return matcher.group(1).substring(2);
        } else {
            return null;
        }
    }
    // Helper method to get device information
    public DeviceInfo getDeviceInfo(String muid) {
        // Remove expired device entries
        DeviceInfo deviceInfo = deviceMap.get(muid);
        // An entry created at 0 ms is returned up to 59999 ms and treated as expired from 60000
        // ms.
        if (Objects.nonNull(deviceInfo) && System.currentTimeMillis() - deviceInfo.getLastActiveTime() < SESSION_TIMEOUT){
            return deviceInfo;
        }else if (Objects.isNull(deviceInfo)){
            deviceMap.remove(muid);
            return null;
        }else if (!deviceInfo.getStartCount()){

            // Expired without startCount: removed. An expired entry with startCount true falls
            // through to the last return, stays in deviceMap and still yields null.
            deviceMap.remove(muid);
            return null;

        }
        return null;
    }

    // Returns a copy of all online devices
    public ConcurrentHashMap<String, DeviceInfo> getOnlineDevices() {
        // Shallow copy: the map is new, but it holds the same DeviceInfo instances as deviceMap.
        return new ConcurrentHashMap<>(deviceMap);
    }

    /**
     * 处理UDP心跳包固件升级的逻辑
     * @param info
     * @param packet
     */
    private void replyUpgradeHeartbeat(DeviceInfo info,DatagramPacket packet){
        // Announces a firmware upgrade in the $01 heartbeat through an extra UP field holding the
        // package count. With no current firmware record, a split failure, no packages or more
        // than 32, it falls back to replyHeartbeat.
        if (Objects.isNull(info)){
            log.info("method->replyHeartbeat,DeviceInfo is null");
            return;
        }
        String c01 = "$01|MU{uid}|DT{date}|ON{1}|CF{2}|UP{3}|WM1|TC000|*{CRC}\r\n";

        // 查询是否有启用的固件
        DeviceUpgrade deviceUpgrade = upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getBeCurrentVersion, 1));

        if (Objects.isNull(deviceUpgrade)){
            replyHeartbeat(info,packet,null,null);
        }else {
            // 获取升级包解包的数据包，如果数据包数量超过32个就放弃升级
            String fileUrl = UPGRADE_PACKAGE_ROOT_PATH+deviceUpgrade.getFileName();
            List<byte[]> packages =null;
            try {
                // An IOException is logged and leaves packages null, which takes the fallback
                // branch below.
                packages = fileService.splitFileWithNIO(fileUrl);
            }catch (IOException e){
                log.error("拆包发生异常-.-.-.-.-.-.-.-.-.",e);
            }
            // Example: 20 packages send UP20, while 33 packages fall back to a normal heartbeat.
            if (CollectionUtils.isNotEmpty(packages) && packages.size()<=32){
                String muid = info.getMuid();
                Device device = deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, muid));
                // A muid without a device row sends nothing, not even the normal heartbeat.
                if (Objects.isNull(device)){
                    return;
                }
                String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                String r = c01.replace("{uid}", muid).replace("{date}", now).replace("{1}", device.getStatus()).replace("{2}", device.getCf()).replace("{3}", String.valueOf(packages.size()));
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
            }else {
                // 不满足升级条件时回复普通心跳包
                log.info("升级包为空或升级包大小超过1024*32");
                replyHeartbeat(info,packet,null,null);
            }
        }
    }
}
