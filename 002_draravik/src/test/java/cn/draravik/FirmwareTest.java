/*
 * Tests firmware versions through the admin endpoints and the device download path. A version
 * uploaded as current is stored in the folder, listed, and announced to a matching device in its
 * UDP status reply. It is then fetched over TCP one packet per request, with a resend after a
 * failed packet and a last packet padded with 0xFF. The other tests cover upload checks, the
 * current flag moving between versions of one hardware number, which files revoke may delete, and
 * a write failure that must leave the database untouched.
 */
package cn.draravik;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUpgrade;
import cn.draravik.mapper.DeviceUpgradeMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Firmware versions (files kept in the code's folder /opt/jkadmin/upgrade/) and their
 * download from the running TCP server (port 55367), 1024 bytes a packet.
 */
class FirmwareTest extends AdminTestBase {

    private static final String BASE = "/pc/admin/device/";

    private static final Path FOLDER = Path.of("/opt/jkadmin/upgrade/");

    @Resource
    DeviceUpgradeMapper upgradeMapper;

    /**
     * Random contents, so a wrong or shifted packet cannot match by chance; the part is named
     * "file" for the upload endpoints.
     */
    static MockMultipartFile bin(String name, int size) {
        byte[] bytes = new byte[size];
        ThreadLocalRandom.current().nextBytes(bytes);
        return new MockMultipartFile("file", name, "application/octet-stream", bytes);
    }

    /**
     * fileName is always sent as as-typed.bin, yet versions are looked up by the upload's own
     * name, so the stored name is expected to come from the file part.
     */
    static MockHttpServletRequestBuilder upgrade(MockMultipartFile file, String hw, String sw, int current) {
        return multipart(BASE + "upgrade").file(file).param("hVersion", hw)
                .param("sVersion", sw).param("fileName", "as-typed.bin").param("beCurrentVersion", String.valueOf(current));
    }

    DeviceUpgrade version(String fileName) {
        // Null when no version row has that file name.
        return upgradeMapper.selectOne(new LambdaQueryWrapper<DeviceUpgrade>().eq(DeviceUpgrade::getFileName, fileName));
    }

    /** Reads one packet $|PNnn|DA<1024 bytes>|CC and checks its number and checksum. */
    static byte[] packet(DataInputStream in, String number) throws Exception {
        // 9 header bytes "$|PNnn|DA", then 1024 data bytes, then "|" and two checksum digits, 1036
        // in all. readFully blocks until every byte arrives or the socket times out.
        byte[] packet = new byte[9 + 1024 + 3];
        in.readFully(packet);
        assertThat(new String(packet, 0, 9, US_ASCII)).isEqualTo("$|PN" + number + "|DA");
        byte[] data = Arrays.copyOfRange(packet, 9, 9 + 1024);
        // The same XOR checksum as the UDP frames, taken over the data bytes only.
        assertThat(new String(packet, 9 + 1024, 3, US_ASCII)).isEqualTo("|" + DeviceUdpTest.xor(data));
        return data;
    }

    @Test
    void firmwareMadeCurrentIsAnnouncedToItsDevicesAndDownloadedPacketByPacket() throws Exception {
        String admin = token("admin", "admin123");
        String hw = uniqueName();
        MockMultipartFile file = bin(uniqueName() + ".bin", 2500);
        call(upgrade(file, hw, "S2", 1), admin).andExpect(jsonPath("$.code").value(200));
        DeviceUpgrade version = version(file.getOriginalFilename());
        assertThat(version.getBeCurrentVersion()).isEqualTo(1);
        // The stored file must be byte for byte the upload.
        assertThat(Files.readAllBytes(FOLDER.resolve(file.getOriginalFilename()))).isEqualTo(file.getBytes());
        call(get(BASE + "software").param("keyword", hw), admin)
                .andExpect(jsonPath("$.data.records[0].fileName").value(file.getOriginalFilename()));

        // Upgrade switch on and uses left, so the status reply may announce the new version.
        Device device = newDevice(d -> {
            d.setSurplus(5);
            d.setUpgradeSwitch(1);
        });
        try (DatagramSocket socket = DeviceUdpTest.open()) {
            DeviceUdpTest.send(socket, "$01|MU" + device.getMuid() + "|HW" + hw + "|SWS1|CF1|WM1|");
            // The device reports the new version's hardware number with an older software version,
            // and the reply is expected to carry UP3.
            assertThat(DeviceUdpTest.receive(socket)).contains("|CF1|UP3|WM1|TC000|*");
        }

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (Socket tcp = new Socket("127.0.0.1", 55367)) {
            tcp.setSoTimeout(5000);
            OutputStream out = tcp.getOutputStream();
            DataInputStream in = new DataInputStream(tcp.getInputStream());
            // A request naming hardware and software versions starts the download with packet 01.
            out.write(("$|HW" + hw + "|SWS1|\r\n").getBytes(US_ASCII));
            got.write(packet(in, "01"));
            // UP02 with ST0 after packet 01 brings packet 02. A following ST1 naming packet 02
            // gets the same bytes resent, which are kept only once.
            out.write("$|UP02|ST0|PN01|\r\n".getBytes(US_ASCII));
            byte[] second = packet(in, "02");
            out.write("$|UP00|ST1|PN02|\r\n".getBytes(US_ASCII));
            assertThat(packet(in, "02")).isEqualTo(second);
            got.write(second);
            out.write("$|UP03|ST0|PN02|\r\n".getBytes(US_ASCII));
            got.write(packet(in, "03"));
            // After the last packet nothing more is sent, so a read with a 1-second timeout must
            // time out.
            out.write("$|UP00|ST0|PN03|\r\n".getBytes(US_ASCII));
            tcp.setSoTimeout(1000);
            assertThatThrownBy(in::read).isInstanceOf(SocketTimeoutException.class);
        }
        // 2500 bytes fill three packets, 3072 bytes, with the last 572 bytes padded with 0xFF.
        byte[] padded = Arrays.copyOf(file.getBytes(), 3 * 1024);
        Arrays.fill(padded, 2500, padded.length, (byte) 0xFF);
        assertThat(got.toByteArray()).isEqualTo(padded);

        // Deleting a version removes both its row and its file, with data 1 in the reply.
        call(post(BASE + "deleteSoftware").param("id", version.getId().toString()), admin).andExpect(jsonPath("$.data").value(1));
        assertThat(version(file.getOriginalFilename())).isNull();
        assertThat(FOLDER.resolve(file.getOriginalFilename())).doesNotExist();
    }

    @Test
    void uploadsAreCheckedOneVersionIsCurrentAndOnlyUnrecordedFilesAreRevoked() throws Exception {
        String admin = token("admin", "admin123");
        // A non-.bin upload is refused by type, and a file of 8192 * 4 + 1 = 32769 bytes is
        // refused as too large.
        call(multipart(BASE + "uploadUpgradeFile").file(bin("notes.txt", 10)), admin)
                .andExpect(jsonPath("$.message").value("文件类型不正确，请重新上传"));
        call(upgrade(bin(uniqueName() + ".bin", 8192 * 4 + 1), "H", "S", 0), admin)
                .andExpect(jsonPath("$.message").value("文件太大，请重新上传"));

        // A file that is uploaded but never recorded as a version can be revoked, and revoking
        // deletes it.
        String loose = uniqueName() + ".bin";
        call(multipart(BASE + "uploadUpgradeFile").file(bin(loose, 100)), admin).andExpect(jsonPath("$.data").value(loose));
        assertThat(FOLDER.resolve(loose)).exists();
        call(post(BASE + "revokeUpgradeFile").param("filename", loose), admin);
        assertThat(FOLDER.resolve(loose)).doesNotExist();

        String hw = uniqueName();
        MockMultipartFile first = bin(uniqueName() + ".bin", 100);
        MockMultipartFile second = bin(uniqueName() + ".bin", 100);
        call(upgrade(first, hw, "S1", 1), admin).andExpect(jsonPath("$.code").value(200));
        // A second version with the same hardware and software numbers is refused, even when it is
        // not marked current.
        call(upgrade(bin(uniqueName() + ".bin", 100), hw, "S1", 0), admin)
                .andExpect(jsonPath("$.message").value("已存在相同版本的硬件号和软件号"));
        // Making S2 current clears the current flag on the earlier S1 version under this hardware
        // number.
        call(upgrade(second, hw, "S2", 1), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(version(first.getOriginalFilename()).getBeCurrentVersion()).isZero();
        assertThat(version(second.getOriginalFilename()).getBeCurrentVersion()).isEqualTo(1);
        // Revoking a file that has a version row leaves it on disk.
        call(post(BASE + "revokeUpgradeFile").param("filename", first.getOriginalFilename()), admin);
        assertThat(FOLDER.resolve(first.getOriginalFilename())).exists();

        for (MockMultipartFile f : new MockMultipartFile[] {first, second}) {
            call(post(BASE + "deleteSoftware").param("id", version(f.getOriginalFilename()).getId().toString()), admin);
        }
    }

    @Test
    void upgradeWhoseFileCannotBeWrittenIsRefusedAndKeepsTheCurrentVersion() throws Exception {
        String admin = token("admin", "admin123");
        String hw = uniqueName();
        MockMultipartFile current = bin(uniqueName() + ".bin", 100);
        MockMultipartFile blocked = bin(uniqueName() + ".bin", 100);
        call(upgrade(current, hw, "S1", 1), admin).andExpect(jsonPath("$.code").value(200));
        // A directory at the path the upload would be written to makes the write fail.
        Files.createDirectories(FOLDER.resolve(blocked.getOriginalFilename()));
        try {
            // Refused with an upload error: no row is left for it and the existing version stays
            // current.
            call(upgrade(blocked, hw, "S2", 1), admin).andExpect(jsonPath("$.message").value("文件上传失败"));
            assertThat(version(blocked.getOriginalFilename())).isNull();
            assertThat(version(current.getOriginalFilename()).getBeCurrentVersion()).isEqualTo(1);
        } finally {
            // Files.delete removes the empty directory, and the current version is then deleted so
            // no rows remain.
            Files.delete(FOLDER.resolve(blocked.getOriginalFilename()));
            call(post(BASE + "deleteSoftware").param("id", version(current.getOriginalFilename()).getId().toString()), admin);
        }
    }
}
