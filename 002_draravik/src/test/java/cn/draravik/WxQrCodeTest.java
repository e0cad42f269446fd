/*
 * Tests the mini-program code downloads for a channel, which needs an admin, and for a store's own
 * channel and devices. A local server plays the WeChat host: first it hands out token T1 for the
 * local app id and secret, then it serves a PNG only to requests that carry that token, keeping
 * each request body in ASKED. Before each test the cached access_token in Redis is deleted and
 * ASKED is emptied, so the scene and page sent for each code can be checked in order, and a
 * request that never reaches the host can be told apart.
 */
package cn.draravik;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysUser;
import cn.draravik.service.BusinessChannelService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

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
 * Channel and scan-pay mini-program codes: token and code come from the host of wx.api-url, played here
 * (test settings point it at port 19600).
 */
class WxQrCodeTest extends AdminTestBase {

    /** A PNG's first bytes, as the played host sends them: UTF-8 text. */
    static final byte[] PNG = "\u0089PNG\r\n\u001a\n".getBytes(StandardCharsets.UTF_8);

    /** The download name 渠道商-{channel id}{time}.png, encoded so that Tomcat sends the header on. */
    static final String CHANNEL_FILE = "attachment; filename*=UTF-8''%E6%B8%A0%E9%81%93%E5%95%86-";

    /**
     * Copy-on-write because the server thread adds while the test thread reads.
     */
    static final List<JSONObject> ASKED = new CopyOnWriteArrayList<>();

    /**
     * One handler plays every path: the token endpoint, then any code endpoint.
     */
    static final HttpServer WX = serve(19600, "/", exchange -> {
        if ("/cgi-bin/stable_token".equals(exchange.getRequestURI().getPath())) {
            JSONObject body = JSON.parseObject(body(exchange));
            // A token is issued only for grant_type client_credential with the local appid and
            // secret; anything else gets errcode 40013.
            boolean ok = "client_credential".equals(body.getString("grant_type"))
                    && "local-appid".equals(body.getString("appid")) && "local-secret".equals(body.getString("secret"));
            return ok ? "{\"access_token\":\"T1\",\"expires_in\":7200}" : "{\"errcode\":40013}";
        }
        // A code request whose query is not exactly access_token=T1 gets errcode 40001 and is not
        // recorded.
        if (!"access_token=T1".equals(exchange.getRequestURI().getQuery())) {
            return "{\"errcode\":40001}";
        }
        ASKED.add(JSON.parseObject(body(exchange)));
        // Turning the UTF-8 text back into bytes gives PNG again, so the test can compare the
        // download byte for byte.
        return new String(PNG, StandardCharsets.UTF_8);
    });

    @Resource
    BusinessChannelService channelService;

    /**
     * The Redis template the access_token key is deleted from before each test.
     */
    @Resource
    @Qualifier("kryoRedisTemplate")
    RedisTemplate<String, Object> redisTemplate;

    @AfterAll
    static void stopWx() {
        WX.stop(0);
    }

    @BeforeEach
    void forgetToken() {
        // With the key removed, each test has to fetch its token through stable_token, and the
        // handler's credential check is exercised every time.
        redisTemplate.delete("access_token");
        ASKED.clear();
    }

    /**
     * Sends deviceId as a query parameter with the given token and returns the raw response, so
     * both the bytes and the Content-Disposition header can be read.
     */
    private MockHttpServletResponse code(String url, String deviceId, String token) throws Exception {
        return call(get(url).param("deviceId", deviceId), token).andReturn().getResponse();
    }

    @Test
    void adminGetsTheChannelCode() throws Exception {
        BusinessChannel channel = new BusinessChannel();
        channel.setChannelName(uniqueName());
        channelService.save(channel);
        MockHttpServletResponse png = call(get("/pc/channel/getAppletQrCode").param("channelId", channel.getId().toString())
                .param("type", "download"), token("admin", "admin123")).andReturn().getResponse();
        // The channel is removed before the assertions, so a failing check still leaves no row
        // behind.
        channelService.removeById(channel.getId());
        assertThat(png.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(png.getHeader("Content-Disposition")).startsWith(CHANNEL_FILE + channel.getId());
        // Exactly one code was asked for, and its scene is the channel id, sent as a number.
        assertThat(ASKED).singleElement().satisfies(b -> assertThat(b.getInteger("scene")).isEqualTo(channel.getId()));
    }

    @Test
    void storeGetsItsChannelAndDeviceCodes() throws Exception {
        SysUser user = newStoreUser();
        JkStore store = storeService.getById(user.getStoreId());
        // Channel 42 is set on the store, so the store's applet code and file name must carry 42.
        store.setChannelId(42);
        storeService.updateById(store);
        String token = token(user.getUsername(), PASSWORD);
        String forced = newDevice(d -> { d.setStoreId(store.getId()); d.setForcePay(1); }).getDeviceId();
        String free = newDevice(d -> { d.setStoreId(store.getId()); d.setForcePay(0); }).getDeviceId();

        MockHttpServletResponse applet = call(get("/pc/store/getAppletQrCode").param("type", "download"), token).andReturn().getResponse();
        assertThat(applet.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(applet.getHeader("Content-Disposition")).startsWith(CHANNEL_FILE + "42");
        // For a forcePay 1 device, the scene is storeId$deviceId with the devicePayOnce page, and
        // the device id appears in the file name.
        MockHttpServletResponse pay = code("/pc/store/getScanPayQRCode", forced, token);
        assertThat(pay.getContentAsByteArray()).isEqualTo(PNG);
        assertThat(pay.getHeader("Content-Disposition")).contains("ID-" + forced + "-");
        // For a forcePay 0 device, the file name shows ID-0- and no page is sent.
        assertThat(code("/pc/store/getScanPayQRCode", free, token).getHeader("Content-Disposition")).contains("ID-0-");
        assertThat(code("/pc/store/getGrfScanPayQRCode", forced, token).getContentAsByteArray()).isEqualTo(PNG);
        // Four code requests, in call order: the channel code with no page, the two scan-pay
        // codes, and the member-recharge code for the forced device.
        assertThat(ASKED).extracting(b -> b.getString("scene"), b -> b.getString("page")).containsExactly(
                tuple("42", null),
                tuple(store.getId() + "$" + forced, "pages/order/devicePayOnce"),
                tuple(store.getId() + "$" + free, null),
                tuple(store.getId() + "$" + forced, "pages/memberRecharge/index"));

        // An unknown device is refused with a message, and ASKED stays at four, so no code was
        // requested for it.
        call(get("/pc/store/getGrfScanPayQRCode").param("deviceId", "none"), token)
                .andExpect(jsonPath("$.message").value("ID->nonenot exist"));
        assertThat(ASKED).hasSize(4);
    }
}
