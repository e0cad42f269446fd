package cn.draravik;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysUser;
import cn.draravik.service.BusinessChannelService;
import cn.draravik.service.DeviceService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * A5 and A15 mini-program codes: token and code come from the host of wx.api-url, played here
 * (test settings point it at port 19600).
 */
class WxQrCodeTest extends AdminTestBase {

    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /** The download name 渠道商-{channel id}{time}.png, encoded so that Tomcat sends the header on. */
    static final String CHANNEL_FILE = "attachment; filename*=UTF-8''%E6%B8%A0%E9%81%93%E5%95%86-";

    static final List<JSONObject> ASKED = new CopyOnWriteArrayList<>();

    static final HttpServer WX = startWx();

    @Resource
    BusinessChannelService channelService;

    @Resource
    DeviceService deviceService;

    @Resource
    @Qualifier("kryoRedisTemplate")
    RedisTemplate<String, Object> redisTemplate;

    static HttpServer startWx() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 19600), 0);
            server.createContext("/cgi-bin/stable_token", exchange -> {
                JSONObject body = JSON.parseObject(exchange.getRequestBody().readAllBytes());
                boolean ok = "client_credential".equals(body.getString("grant_type"))
                        && "local-appid".equals(body.getString("appid")) && "local-secret".equals(body.getString("secret"));
                answer(exchange, (ok ? "{\"access_token\":\"T1\",\"expires_in\":7200}" : "{\"errcode\":40013}").getBytes(StandardCharsets.UTF_8));
            });
            server.createContext("/wxa/getwxacodeunlimit", exchange -> {
                if (!"access_token=T1".equals(exchange.getRequestURI().getQuery())) {
                    answer(exchange, "{\"errcode\":40001}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ASKED.add(JSON.parseObject(exchange.getRequestBody().readAllBytes()));
                answer(exchange, PNG);
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterAll
    static void stopWx() {
        WX.stop(0);
    }

    @BeforeEach
    void forgetToken() {
        redisTemplate.delete("access_token");
        ASKED.clear();
    }

    private MockHttpServletResponse code(String url, String deviceId, String token) throws Exception {
        return call(get(url).param("deviceId", deviceId), token).andReturn().getResponse();
    }

    private String device(Integer storeId, int forcePay) {
        Device device = new Device();
        device.setDeviceId(uniqueName());
        device.setStoreId(storeId);
        device.setForcePay(forcePay);
        deviceService.save(device);
        return device.getDeviceId();
    }

    @Test
    void adminGetsTheChannelCode() throws Exception {
        BusinessChannel channel = new BusinessChannel();
        channel.setChannelName(uniqueName());
        channelService.save(channel);
        MockHttpServletResponse png = call(get("/pc/channel/getAppletQrCode").param("channelId", channel.getId().toString())
                .param("type", "download"), token("admin", "admin123")).andReturn().getResponse();
        channelService.removeById(channel.getId());
        assertThat(png.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(png.getHeader("Content-Disposition")).startsWith(CHANNEL_FILE + channel.getId());
        assertThat(ASKED).singleElement().satisfies(b -> assertThat(b.getInteger("scene")).isEqualTo(channel.getId()));
    }

    @Test
    void storeGetsItsChannelAndDeviceCodes() throws Exception {
        SysUser user = newStoreUser();
        JkStore store = storeService.getById(user.getStoreId());
        store.setChannelId(42);
        storeService.updateById(store);
        String token = token(user.getUsername(), PASSWORD);
        String forced = device(store.getId(), 1), free = device(store.getId(), 0);

        MockHttpServletResponse applet = call(get("/pc/store/getAppletQrCode").param("type", "download"), token).andReturn().getResponse();
        assertThat(applet.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(applet.getHeader("Content-Disposition")).startsWith(CHANNEL_FILE + "42");
        MockHttpServletResponse pay = code("/pc/store/getScanPayQRCode", forced, token);
        assertThat(pay.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(pay.getHeader("Content-Disposition")).contains("ID-" + forced + "-");
        assertThat(code("/pc/store/getScanPayQRCode", free, token).getHeader("Content-Disposition")).contains("ID-0-");
        assertThat(code("/pc/store/getGrfScanPayQRCode", forced, token).getContentAsByteArray()).isEqualTo(PNG);
        assertThat(ASKED).extracting(b -> b.getString("scene"), b -> b.getString("page")).containsExactly(
                tuple("42", null),
                tuple(store.getId() + "$" + forced, "pages/order/devicePayOnce"),
                tuple(store.getId() + "$" + free, null),
                tuple(store.getId() + "$" + forced, "pages/memberRecharge/index"));

        call(get("/pc/store/getGrfScanPayQRCode").param("deviceId", "none"), token)
                .andExpect(jsonPath("$.message").value("ID->nonenot exist"));
        assertThat(ASKED).hasSize(4);
    }
}
