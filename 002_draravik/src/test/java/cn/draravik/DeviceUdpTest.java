/*
 * Plays a device over UDP against the running server: each test sends frames from a loopback
 * socket, reads replies and pushes, and checks the device and usage rows the server writes. Frames
 * are ASCII fields between '|' with an XOR checksum after '*'; send builds them and receive checks
 * them. Because the server writes asynchronously, await polls the database until the expected
 * value appears or about five seconds pass. The last tests switch devices from the admin endpoints
 * and expect a status frame pushed to a device that has already sent one.
 */
package cn.draravik;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUsageDetail;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.mapper.DeviceUsageDetailMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Frames sent over UDP to the running UdpServerService2 (port 61100), as a device sends them;
 * then the admin switching a device that has sent a frame.
 */
class DeviceUdpTest extends AdminTestBase {

    private static final String BASE = "/pc/admin/device/";

    @Resource
    DeviceUsageRecordMapper recordMapper;

    @Resource
    DeviceUsageDetailMapper detailMapper;

    /**
     * Each test instance gets its own socket, since JUnit by default builds one instance per test
     * method, and the socket is closed after each test.
     */
    private final DatagramSocket socket = open();

    static DatagramSocket open() {
        try {
            // Port 0 takes any free loopback port, and the 5-second timeout makes a missing reply
            // fail the test instead of hanging.
            DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            socket.setSoTimeout(5000);
            return socket;
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void closeTheDeviceSocket() {
        socket.close();
    }

    /** The devices' checksum: the bytes XOR-ed together, in two upper-case hex digits. */
    static String xor(byte[] bytes) {
        int xor = 0;
        for (byte b : bytes) {
            // Bytes are signed, so the int can go negative; masking keeps the low eight bits. For
            // example, 0x80 XOR 0x01 gives -127, printed as 81.
            xor ^= b;
        }
        return String.format("%02X", xor & 0xFF);
    }

    /** Sends TEXT framed as the devices do: TEXT*CC CR LF, CC the XOR of the text after '$'. */
    static void send(DatagramSocket socket, String text) throws IOException {
        // The checksum skips the leading '$': for "$04|MU1|" it covers "04|MU1|".
        byte[] frame = (text + "*" + xor(text.substring(1).getBytes(US_ASCII)) + "\r\n").getBytes(US_ASCII);
        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 61100));
    }

    /** The next frame the device gets, whose checksum must be right. */
    static String receive(DatagramSocket socket) throws IOException {
        // Datagrams longer than the 2048-byte buffer would be cut off.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        String frame = new String(packet.getData(), 0, packet.getLength(), US_ASCII);
        // The last '*' marks the checksum, and the assertion also requires CR LF right after it.
        int star = frame.lastIndexOf('*');
        assertThat(frame.substring(star + 1)).isEqualTo(xor(frame.substring(1, star).getBytes(US_ASCII)) + "\r\n");
        return frame;
    }

    static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
        // Up to 50 polls 100 ms apart, about five seconds, and expected must not be null. The
        // final read is returned even on timeout, so the caller's assertion reports the actual
        // value.
        for (int i = 0; i < 50 && !expected.equals(value.get()); i++) {
            Thread.sleep(100);
        }
        return value.get();
    }

    /**
     * A fresh device with the given number of uses left and the given switch status.
     */
    Device device(int surplus, String status) {
        return newDevice(d -> {
            d.setSurplus(surplus);
            d.setStatus(status);
        });
    }

    /**
     * The device's usage session; selectOne would throw if the device had more than one.
     */
    DeviceUsageRecord record(String deviceId) {
        return recordMapper.selectOne(new LambdaQueryWrapper<DeviceUsageRecord>().eq(DeviceUsageRecord::getDeviceId, deviceId));
    }

    @Test
    void statusAndRunningFramesUpdateTheDeviceAndPowerOffClosesItsUsage() throws Exception {
        Device device = device(5, "1");
        String mu = "$01|MU" + device.getMuid();
        // The status frame carries time, position, hardware and software versions, ICCID, CF, WM
        // and CR fields.
        send(socket, mu + "|DT20260105100000|LO120.15|LA30.28|HWH1|SWS1|IC8986001|CF1|WM2|CR0|");
        // The reply echoes the frame's MU and adds its own DT. It sends ON1 for a switched-on
        // device with uses left, and WM1 even though the device reported WM2.
        assertThat(receive(socket)).startsWith(mu + "|DT").contains("|ON1|CF1|WM1|TC000|*");
        // The status frame is expected to set operating status 3 and open a usage session flagged
        // "true".
        await(() -> deviceService.getById(device.getDeviceId()).getOperatingStatus(), 3);
        Device on = deviceService.getById(device.getDeviceId());
        assertThat(List.of(on.getHw(), on.getSw(), on.getIccid(), on.getWm(), on.getLo(), on.getLa()))
                .containsExactly("H1", "S1", "8986001", "2", "120.15", "30.28");
        assertThat(on.getOperatingStatus()).isEqualTo(3);
        DeviceUsageRecord record = record(device.getDeviceId());
        assertThat(record.getStartUseFlag()).isEqualTo("true");
        assertThat(record.getMuid()).isEqualTo(device.getMuid());

        // A running frame with mode and treatment fields: the reply is ON1 with SN000, and the
        // operating status moves to 0.
        send(socket, "$02|MU" + device.getMuid() + "|MO1|FR03|PW50|PL08|UL01|WT10|");
        assertThat(receive(socket)).startsWith("$02|MU" + device.getMuid() + "|DT").contains("|ON1|SN000|*");
        await(() -> deviceService.getById(device.getDeviceId()).getOperatingStatus(), 0);
        Device running = deviceService.getById(device.getDeviceId());
        assertThat(running.getMo()).isEqualTo("1");
        assertThat(running.getOperatingStatus()).isZero();

        // The power-off frame gets no reply to read; the session closes with an end time and the
        // operating status returns to 1.
        send(socket, "$04|MU" + device.getMuid() + "|");
        assertThat(await(() -> record(device.getDeviceId()).getStartUseFlag(), "false")).isEqualTo("false");
        assertThat(record(device.getDeviceId()).getEndTime()).isNotNull();
        assertThat(await(() -> deviceService.getById(device.getDeviceId()).getOperatingStatus(), 1)).isEqualTo(1);
        // Only two details are expected, status 1 then 4, so the running frame added none.
        assertThat(detailMapper.selectList(new LambdaQueryWrapper<DeviceUsageDetail>().eq(DeviceUsageDetail::getUsageRecordId, record.getId())))
                .extracting(DeviceUsageDetail::getStatus).containsExactly("1", "4");
    }

    @Test
    void aStatusFrameFromARunningDeviceMarksItShutDownAbnormally() throws Exception {
        Device device = device(5, "1");
        send(socket, "$01|MU" + device.getMuid() + "|HWH1|SWS1|CF1|WM1|");
        receive(socket);
        send(socket, "$02|MU" + device.getMuid() + "|MO1|FR03|");
        receive(socket);
        await(() -> deviceService.getById(device.getDeviceId()).getOperatingStatus(), 0);
        // A second status frame while the operating status is 0 is taken as an abnormal shutdown
        // and gives status 2.
        send(socket, "$01|MU" + device.getMuid() + "|HWH1|SWS1|CF1|WM1|");
        receive(socket);
        assertThat(await(() -> deviceService.getById(device.getDeviceId()).getOperatingStatus(), 2)).isEqualTo(2);
    }

    @Test
    void unknownDevicesAreIgnoredAndOnesWithNoUsesLeftAreStopped() throws Exception {
        // A shorter timeout, since an unknown MU gets no reply and receive must time out.
        socket.setSoTimeout(1500);
        send(socket, "$01|MUnobody" + uniqueName() + "|HWH1|SWS1|CF1|");
        assertThatThrownBy(() -> receive(socket)).isInstanceOf(SocketTimeoutException.class);

        socket.setSoTimeout(5000);
        Device spent = device(0, "1");
        // A switched-on device with 0 uses first gets the usual ON1 reply, then a separate frame
        // with ON0. Its status is then saved as 0, and later running frames are answered with ON0.
        send(socket, "$01|MU" + spent.getMuid() + "|HWH1|SWS1|CF1|WM1|");
        assertThat(receive(socket)).contains("|ON1|CF1|");
        assertThat(receive(socket)).startsWith("$01|MU" + spent.getMuid()).contains("|ON0|CF1|WM1|TC000|*");
        assertThat(await(() -> deviceService.getById(spent.getDeviceId()).getStatus(), "0")).isEqualTo("0");
        send(socket, "$02|MU" + spent.getMuid() + "|MO1|FR03|");
        assertThat(receive(socket)).startsWith("$02|MU" + spent.getMuid()).contains("|ON0|SN000|*");
    }

    @Test
    void aDeviceAsksForTheTreatmentParametersOfItsUser() throws Exception {
        TreatParameter parameter = new TreatParameter();
        parameter.setFr("02");
        parameter.setPw("40");
        parameter.setPl("07");
        parameter.setUl("03");
        parameter.setTl("015");
        treatParametersOfUserNine(parameter);
        Device device = device(5, "1");
        // Frame 03 asks for parameters and the reply carries a 16-digit CI and CN01. Frame 30
        // quoting that CI with TN01 then gets back FR, PW, PL, UL and TL as saved above.
        send(socket, "$03|MU" + device.getMuid() + "|");
        String reply = receive(socket);
        assertThat(reply).matches("\\$03\\|MU" + device.getMuid() + "\\|CI\\d{16}\\|CN01\\|\\*\\w{2}\r\n");
        String ci = reply.substring(reply.indexOf("|CI") + 3, reply.indexOf("|CN"));
        send(socket, "$30|MU" + device.getMuid() + "|CI" + ci + "|TN01|");
        assertThat(receive(socket)).startsWith("$30|MU" + device.getMuid() + "|CI" + ci + "|TN01|FR02|PW40|PL07|UL03|TL015|*");
        // Removes the saved parameters so later tests start without them.
        treatParameterMapper.deleteById(parameter.getId());
    }

    @Test
    void theAdminSwitchesADeviceThatHasSentAFrame() throws Exception {
        String admin = token("admin", "admin123");
        Device device = device(5, "0");
        send(socket, "$01|MU" + device.getMuid() + "|HWH1|SWS1|CF1|WM1|");
        // The device is off, so its own status frame is answered with ON0; that frame also gives
        // the server somewhere to push to.
        assertThat(receive(socket)).contains("|ON0|CF1|");

        // closeOrOpen with 1 pushes an unsolicited 01 frame with ON1 and saves status 1;
        // openStatus with 0 then pushes ON0 the same way.
        call(post(BASE + "closeOrOpen").param("deviceId", device.getDeviceId()).param("status", "1"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(receive(socket)).startsWith("$01|MU" + device.getMuid() + "|DT").contains("|ON1|CF1|WM1|TC000|*");
        assertThat(await(() -> deviceService.getById(device.getDeviceId()).getStatus(), "1")).isEqualTo("1");

        call(post(BASE + "openStatus").param("deviceId", device.getDeviceId()).param("status", "0"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(receive(socket)).startsWith("$01|MU" + device.getMuid() + "|DT").contains("|ON0|CF1|WM1|TC000|*");
        assertThat(await(() -> deviceService.getById(device.getDeviceId()).getStatus(), "0")).isEqualTo("0");
        // onResponse only has to answer true here.
        call(post(BASE + "onResponse").param("deviceId", device.getDeviceId()), admin).andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void openStatusReachesTheDeviceWhileLocalPort9999IsTaken() throws Exception {
        Device device = device(5, "1");
        send(socket, "$01|MU" + device.getMuid() + "|HWH1|SWS1|CF1|WM1|");
        receive(socket);
        // Binds UDP port 9999 on this machine for the duration of the call; the push must still
        // reach the device.
        try (DatagramSocket taken = new DatagramSocket(9999)) {
            call(post(BASE + "openStatus").param("deviceId", device.getDeviceId()).param("status", "0"), token("admin", "admin123"));
            assertThat(receive(socket)).startsWith("$01|MU" + device.getMuid()).contains("|ON0|");
        }
    }

    @Test
    void switchingADeviceWithNoSessionSavesTheStatusAndNeedsUsesToTurnOn() throws Exception {
        String admin = token("admin", "admin123");
        Device silent = device(5, "1");
        // The device has never sent a frame, so there is nowhere to push, yet the status is still
        // stored.
        call(post(BASE + "closeOrOpen").param("deviceId", silent.getDeviceId()).param("status", "0"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(deviceService.getById(silent.getDeviceId()).getStatus()).isEqualTo("0");
        // Turning on a device with 0 uses is refused, and an unknown id gets a message of its own.
        call(post(BASE + "closeOrOpen").param("deviceId", device(0, "0").getDeviceId()).param("status", "1"), admin)
                .andExpect(jsonPath("$.message").value("此设备无剩余使用次数，无法启用，请先充值！"));
        call(post(BASE + "closeOrOpen").param("deviceId", "none").param("status", "1"), admin)
                .andExpect(jsonPath("$.message").value("设备不存在"));
    }
}
