/*
 * Tests device registration at /equipment/warehousing, which has no sign-in and is guarded by an
 * s-key header that sKey() builds by AES-encrypting the muid with aes.key. A device id is un, two
 * year digits and a five-digit number; the number is shared across un prefixes, and a muid that is
 * already known keeps its number. Each muid used is recorded and its device removed after each
 * test, while the static STATION server plays the factory station for /pc/test and is stopped once
 * at the end.
 */
package cn.draravik;

import cn.draravik.entity.po.Device;
import cn.draravik.service.DeviceService;

import cn.hutool.core.date.DateUtil;
import cn.hutool.crypto.symmetric.AES;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Factory registration: warehousing with the s-key (the muid AES-encrypted with aes.key), the
 * sign-in the station calls, and /pc/test against the factory station, played here (test settings
 * point factory-station.url at port 19500).
 */
class WarehousingTest extends AdminTestBase {

    /**
     * Holds the decoded query of the latest station request, so the fields /pc/test submitted can
     * be checked.
     */
    static final AtomicReference<String> ASKED = new AtomicReference<>();

    /**
     * The reply echoes the query back as resmsg, so the station always reports success.
     */
    static final HttpServer STATION = serve(19500, "/device/submitputstore", exchange -> {
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), UTF_8);
        ASKED.set(query);
        return "{\"rescode\":200,\"success\":true,\"resmsg\":\"" + query + "\"}";
    });

    @Value("${aes.key}")
    String aesKey;

    @Resource
    DeviceService deviceService;

    private final List<String> muids = new ArrayList<>();

    @AfterAll
    static void stopStation() {
        STATION.stop(0);
    }

    @AfterEach
    void removeDevices() {
        muids.forEach(mu -> deviceService.remove(new LambdaQueryWrapper<Device>().eq(Device::getMuid, mu)));
    }

    /**
     * Sent with plain MockMvc and no token; the muid is recorded before the call, so cleanup
     * covers it even when registration fails.
     */
    String warehouse(String un, String mu, String sKey) throws Exception {
        muids.add(mu);
        return mockMvc.perform(get("/equipment/warehousing").param("un", un).param("mu", mu).header("s-key", sKey))
                .andReturn().getResponse().getContentAsString(UTF_8);
    }

    /**
     * The key is valid only for the muid it was built from, so encrypting any other text gives a
     * key that fails the check.
     */
    String sKey(String mu) {
        return new AES(aesKey.getBytes(UTF_8)).encryptBase64(mu);
    }

    @Test
    void warehousingGivesEachNewMuidTheNextIdOfTheYearOnce() throws Exception {
        // Keeps the last two digits of the current year, the middle part of a new device id.
        String yy = String.valueOf(DateUtil.thisYear()).substring(2);
        String mu = uniqueName();
        String reply = warehouse("AB01", mu, sKey(mu));
        assertThat((Object) JsonPath.read(reply, "$.rescode")).isEqualTo(200);
        assertThat((Object) JsonPath.read(reply, "$.success")).isEqualTo(true);
        assertThat((Object) JsonPath.read(reply, "$.data.muid")).isEqualTo(mu);
        String id = JsonPath.read(reply, "$.data.deviceId");
        assertThat(id).matches("AB01-" + yy + "-\\d{5}");
        assertThat(deviceService.getById(id).getWarehousingTime()).isNotNull();

        // Registering the same muid again returns its existing id instead of taking a new number.
        assertThat((Object) JsonPath.read(warehouse("AB01", mu, sKey(mu)), "$.data.deviceId")).isEqualTo(id);
        String other = uniqueName();
        String next = JsonPath.read(warehouse("CD02", other, sKey(other)), "$.data.deviceId");
        // substring(8) skips the eight characters un, dash, yy, dash. The next muid takes the
        // following number even under a different un, so AB01-yy-00041 would be followed by
        // CD02-yy-00042.
        assertThat(next).isEqualTo(String.format("CD02-%s-%05d", yy, Integer.parseInt(id.substring(8)) + 1));
    }

    @Test
    void aWrongKeyRegistersNothingAndAnUnpaddedIdIsPadded() throws Exception {
        String mu = uniqueName();
        // The key was built from other text than mu, so the check fails, the reply is 500, and no
        // device is saved.
        String reply = warehouse("AB01", mu, sKey("other" + mu));
        assertThat((Object) JsonPath.read(reply, "$.rescode")).isEqualTo(500);
        assertThat((Object) JsonPath.read(reply, "$.success")).isEqualTo(false);
        assertThat((Object) JsonPath.read(reply, "$.resmsg")).isEqualTo("数据校验不通过！");
        assertThat(deviceService.count(new LambdaQueryWrapper<Device>().eq(Device::getMuid, mu))).isZero();

        Device old = new Device();
        // An older, unpadded id with a three-digit number and the year part 20.
        old.setDeviceId("EF03-20-" + (100 + System.nanoTime() % 900));
        old.setMuid(mu);
        deviceService.save(old);
        // The known muid keeps its year part and number, now padded to five digits, under the new
        // un: EF03-20-345 would come back as GH04-20-00345.
        assertThat((Object) JsonPath.read(warehouse("GH04", mu, sKey(mu)), "$.data.deviceId"))
                .isEqualTo("GH04-20-00" + old.getDeviceId().substring(8));
    }

    @Test
    void theStationSignsInAndPcTestSubmitsToIt() throws Exception {
        // The station's sign-in needs no token and answers with fixed values.
        mockMvc.perform(get("/satoken/ajaxlogin"))
                .andExpect(jsonPath("$.rescode").value(200))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.tokenname").value("abcde"))
                .andExpect(jsonPath("$.data.user.userBase.yhid").value("yhid"));

        call(multipart("/pc/test").file(new MockMultipartFile("file", "a.txt", "text/plain", new byte[] {1})), token("admin", "admin123"))
                .andExpect(jsonPath("$.data").value("success"));
        // /pc/test submits un, mu, hw, sw and bt, each set to its own name; splitting on & lets
        // the check ignore the order of the fields.
        assertThat(ASKED.get().split("&")).containsExactlyInAnyOrder("un=un", "mu=mu", "hw=hw", "sw=sw", "bt=bt");
    }
}
