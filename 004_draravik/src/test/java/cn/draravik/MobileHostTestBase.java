package cn.draravik;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * A user signed in as M1 does it (dev profile, code 888888), calls with header mobile-t, and
 * in-test servers that play outside hosts.
 */
abstract class MobileHostTestBase {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    @Qualifier("kryoRedisTemplate")
    RedisTemplate<String, Object> redisTemplate;

    JSONObject signIn() {
        String phone = "136" + System.nanoTime() % 100000000;
        String uuid = rest.getForObject("/mobileApp/login/getUuid", JSONObject.class).getString("data");
        rest.getForObject("/mobileApp/login/getCaptcha?uuid=" + uuid, byte[].class);
        String captcha = (String) redisTemplate.opsForValue().get("captcha:" + uuid);
        rest.postForObject("/mobileApp/login/sendPhoneCode?phoneNumber=" + phone + "&captcha=" + captcha + "&uuid=" + uuid, null, JSONObject.class);
        return rest.postForObject("/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=888888", null, JSONObject.class)
                .getJSONObject("data");
    }

    /** A String body goes as UTF-8 text, a map as JSON, a MultiValueMap as multipart. */
    JSONObject call(HttpMethod method, String url, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("mobile-t", token);
        if (body instanceof String) {
            headers.setContentType(new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8));
        }
        return rest.exchange(url, method, new HttpEntity<>(body, headers), JSONObject.class).getBody();
    }

    static HttpServer serve(int port, String path, Function<HttpExchange, String> answer) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(path, exchange -> {
                byte[] bytes = answer.apply(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String body(HttpExchange exchange) {
        try {
            return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
