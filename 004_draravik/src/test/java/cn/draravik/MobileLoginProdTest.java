/*
 * Runs the app on the prod profile with sms.url aimed at a local stub, so a real code goes out
 * over HTTP and the test reads it from what the stub received. The stub lives for the whole class
 * and is stopped after all tests. The second test builds the one-click cipher text with the
 * configured aes.key and checks that only the expected plain text is accepted.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.crypto.symmetric.AES;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Sign-in on the prod profile: the code goes out through the SMS host and is checked at sign-in;
 * one-click sign-in with the app's cipher text.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.profiles.active=prod", "sms.url=http://127.0.0.1:19101/sms/send"})
class MobileLoginProdTest {

    // Holds the body of the last request the stub received; it is set on the stub's thread and
    // read by the test.
    static final AtomicReference<String> SENT = new AtomicReference<>();

    // Started when the class is initialised, on the port that sms.url names; every request to this
    // path gets statusCode 200.
    static final HttpServer SMS = MobileTestBase.serve(19101, "/sms/send", exchange -> {
        SENT.set(MobileTestBase.body(exchange));
        return "{\"statusCode\":200}";
    });

    @Autowired
    TestRestTemplate rest;

    @Autowired
    @Qualifier("kryoRedisTemplate")
    RedisTemplate<String, Object> redisTemplate;

    @Value("${aes.key}")
    String aesKey;

    @AfterAll
    static void stopSms() {
        SMS.stop(0);
    }

    @Test
    void phoneCodeIsSentAndChecked() {
        // The remainder is below 100000000, so each run puts a fresh number after 138.
        String phone = "138" + System.nanoTime() % 100000000;
        String uuid = rest.getForObject("/mobileApp/login/getUuid", JSONObject.class).getString("data");
        rest.getForObject("/mobileApp/login/getCaptcha?uuid=" + uuid, byte[].class);
        // The captcha text is read straight from Redis, where getCaptcha keeps it under
        // captcha:uuid.
        String captcha = (String) redisTemplate.opsForValue().get("captcha:" + uuid);
        // Before any code has been sent there is nothing to compare against, and this is reported
        // as expired.
        assertThat(post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=123456").getString("message"))
                .isEqualTo("手机验证码已过期");

        assertThat(post("/mobileApp/login/sendPhoneCode?phoneNumber=" + phone + "&captcha=" + captcha + "&uuid=" + uuid)
                .getInteger("code")).isEqualTo(200);
        JSONObject sms = JSONObject.parseObject(SENT.get());
        assertThat(sms.getString("phoneNumber")).isEqualTo(phone);
        String code = sms.getString("code");

        // Picks a code that is sure to differ from the one sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertThat(post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=" + wrong).getString("message"))
                .isEqualTo("验证码错误");
        JSONObject login = post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=" + code);
        assertThat(login.getJSONObject("data").getString("token")).isNotBlank();
        // A code signs in once; using it again reports expired.
        assertThat(post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=" + code).getString("message"))
                .isEqualTo("手机验证码已过期");
    }

    @Test
    void oneClickTakesOnlyTheAppsCipherText() {
        // The UTF-8 bytes of aes.key are used as the AES key, so they must be 16, 24 or 32 bytes
        // long.
        AES aes = new AES(aesKey.getBytes(StandardCharsets.UTF_8));
        JSONObject login = rest.postForObject("/mobileApp/login/oneClick",
                JSONObject.of("phoneNumber", "13700000001", "plainText", aes.encryptBase64("draravik.jkzy")), JSONObject.class);
        assertThat(login.getJSONObject("data").getString("token")).isNotBlank();

        JSONObject wrong = rest.postForObject("/mobileApp/login/oneClick",
                JSONObject.of("phoneNumber", "13700000001", "plainText", aes.encryptBase64("other text")), JSONObject.class);
        assertThat(wrong.getString("message")).isEqualTo("密文错误");
    }

    private JSONObject post(String url) {
        return rest.postForObject(url, null, JSONObject.class);
    }
}
