/*
 * Walks the mobile sign-in flow on the default profile over a real port: fetch a uuid, load the
 * captcha image, read the captcha answer from Redis, send the phone code, sign in, call an
 * authenticated endpoint with the token and sign out. Outcomes are judged by the code field in the
 * JSON body, since TestRestTemplate returns error answers instead of throwing.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * Captcha, phone code, sign-in, an authenticated call, sign-out (dev profile: code 888888).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MobileLoginTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    @Qualifier("kryoRedisTemplate")
    RedisTemplate<String, Object> redisTemplate;

    @Test
    void signInCallAndSignOut() {
        // The nanoTime remainder gives each run a new phone number.
        String phone = "139" + System.nanoTime() % 100000000;
        String uuid = rest.getForObject("/mobileApp/login/getUuid", JSONObject.class).getString("data");
        byte[] image = rest.getForObject("/mobileApp/login/getCaptcha?uuid=" + uuid, byte[].class);
        assertThat(image).isNotEmpty();
        // getCaptcha keeps the answer in Redis under captcha:uuid, and the test reads it from
        // there rather than from the image.
        String captcha = (String) redisTemplate.opsForValue().get("captcha:" + uuid);

        JSONObject sent = post("/mobileApp/login/sendPhoneCode?phoneNumber=" + phone + "&captcha=" + captcha + "&uuid=" + uuid);
        assertThat(sent.getInteger("code")).isEqualTo(200);
        // The fixed code is accepted on this profile.
        JSONObject login = post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=888888");
        String token = login.getJSONObject("data").getString("token");
        assertThat(login.getJSONObject("data").getString("phoneNumber")).isEqualTo(phone);

        JSONObject me = get("/mobileApp/user/getCurrentUser", token);
        assertThat(me.getJSONObject("data").getString("phoneNumber")).isEqualTo(phone);
        assertThat(get("/mobileApp/logout", token).getInteger("code")).isEqualTo(200);
        // After logout the same token is refused with 403.
        assertThat(get("/mobileApp/user/getCurrentUser", token).getInteger("code")).isEqualTo(403);
    }

    @Test
    void captchaIsCheckedOnceAndTheCodeStillSignsIn() {
        String phone = "139" + System.nanoTime() % 100000000;
        String uuid = rest.getForObject("/mobileApp/login/getUuid", JSONObject.class).getString("data");
        rest.getForObject("/mobileApp/login/getCaptcha?uuid=" + uuid, byte[].class);
        String send = "/mobileApp/login/sendPhoneCode?phoneNumber=" + phone + "&captcha=" + redisTemplate.opsForValue().get("captcha:" + uuid) + "&uuid=" + uuid;
        // The first send uses up the captcha, so sending the same request again reports it as
        // expired.
        assertThat(post(send).getInteger("code")).isEqualTo(200);
        assertThat(post(send).getString("message")).isEqualTo("验证码已过期，请刷新");
        // The code sent by the first request still signs in.
        JSONObject login = post("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=888888");
        assertThat(login.getJSONObject("data").getString("phoneNumber")).isEqualTo(phone);
    }

    @Test
    void refusesWhatIsNotRight() {
        String uuid = rest.getForObject("/mobileApp/login/getUuid", JSONObject.class).getString("data");
        rest.getForObject("/mobileApp/login/getCaptcha?uuid=" + uuid, byte[].class);
        // A wrong answer for a live uuid and any answer for an unknown uuid get different
        // messages.
        JSONObject wrongCaptcha = post("/mobileApp/login/sendPhoneCode?phoneNumber=13900000000&captcha=nope&uuid=" + uuid);
        assertThat(wrongCaptcha.getString("message")).isEqualTo("图形验证码错误");
        JSONObject expiredCaptcha = post("/mobileApp/login/sendPhoneCode?phoneNumber=13900000000&captcha=nope&uuid=unknown");
        assertThat(expiredCaptcha.getString("message")).isEqualTo("验证码已过期，请刷新");

        // No token gives 401, and a token that is not valid gives 403.
        assertThat(get("/mobileApp/user/getCurrentUser", null).getInteger("code")).isEqualTo(401);
        assertThat(get("/mobileApp/user/getCurrentUser", "not-a-token").getInteger("code")).isEqualTo(403);
    }

    private JSONObject post(String url) {
        return rest.postForObject(url, null, JSONObject.class);
    }

    /**
     * Uses exchange because the token must go in a header; mobile-t is left out when token is null
     * to test the unauthenticated case.
     */
    private JSONObject get(String url, String token) {
        HttpHeaders headers = new HttpHeaders();
        // Asks for JSON so the answer body parses into a JSONObject.
        headers.setAccept(java.util.List.of(MediaType.APPLICATION_JSON));
        if (token != null) {
            headers.set("mobile-t", token);
        }
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
    }
}
