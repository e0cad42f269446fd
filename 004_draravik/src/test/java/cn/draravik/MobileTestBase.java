/*
 * Starts the whole program on a random port and gives subclasses the means to seed rows, sign in
 * as a new phone user and call endpoints as that user. saved inserts a row and queues its delete,
 * and removeTestRows replays that queue after each test. call builds every request, attaching the
 * token header and choosing a content type from the body's class. serve and body let a test stand
 * up a local HTTP endpoint and read what the program sent it.
 */
package cn.draravik;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;

/**
 * The mobile program against MariaDB and Redis, called signed in as MobileLoginTest does it (dev profile: code
 * 888888), with in-test servers that play outside hosts; rows a test saves are removed after it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class MobileTestBase {

    @Autowired
    TestRestTemplate rest;

    /**
     * Holds one delete per saved row, in save order.
     */
    private final List<Runnable> cleanups = new ArrayList<>();

    @AfterEach
    void removeTestRows() {
        // Deletes newest first, so a row saved after another row it refers to is removed before
        // that row.
        for (int i = cleanups.size() - 1; i >= 0; i--) {
            cleanups.get(i).run();
        }
    }

    static String unique() {
        // Gives "t" followed by a number from 0 to 99,999,999; repeats are possible but unlikely.
        return "t" + ThreadLocalRandom.current().nextInt(100_000_000);
    }

    static String newPhone() {
        // "13" followed by a number from 100,000,000 to 999,999,999 gives an 11-digit phone, which
        // makes a new user at sign-in.
        return "13" + (100_000_000 + ThreadLocalRandom.current().nextInt(900_000_000));
    }

    <T> T saved(BaseMapper<T> mapper, T row) {
        // The insert sets the generated id on row, and both the queued deleteById and the callers'
        // assertions rely on it.
        mapper.insert(row);
        cleanups.add(() -> mapper.deleteById(row));
        return row;
    }

    /** A new user's token. */
    String signIn() {
        return signIn(newPhone());
    }

    /**
     * Any phone signs in with the fixed code, so each new phone yields a new user.
     */
    String signIn(String phone) {
        return call(HttpMethod.POST, "/mobileApp/login/loginByPhoneCode?phoneNumber=" + phone + "&code=888888", null, null)
                .getJSONObject("data").getString("token");
    }

    Integer userId(String token) {
        return get("/mobileApp/user/getCurrentUser", token).getJSONObject("data").getInteger("id");
    }

    JSONObject get(String url, String token) {
        return call(HttpMethod.GET, url, token, null);
    }

    JSONObject post(String url, String token, Object body) {
        return call(HttpMethod.POST, url, token, body);
    }

    /** A String body goes as UTF-8 text, a MultiValueMap as multipart, any other as JSON. */
    JSONObject call(HttpMethod method, String url, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("mobile-t", token);
        }
        // A String body is sent as is. A MultiValueMap gets no content type, so RestTemplate
        // writes it as multipart. Everything else, null included, gets a JSON content type and is
        // serialized by fastjson.
        if (body instanceof String) {
            headers.setContentType(new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8));
        } else if (!(body instanceof MultiValueMap)) {
            headers.setContentType(MediaType.APPLICATION_JSON);
            body = body == null ? null : JSON.toJSONString(body);
        }
        String answer = rest.exchange(url, method, new HttpEntity<>(body, headers), String.class).getBody();
        // An empty response body gives null rather than an exception.
        return answer == null ? null : JSON.parseObject(answer);
    }

    static HttpServer serve(int port, String path, Function<HttpExchange, String> answer) {
        try {
            // Binds to the loopback address only; a backlog of 0 lets the system choose the queue
            // length.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(path, exchange -> {
                // Every request gets status 200 and a JSON content type, whatever string the
                // answer function returns.
                byte[] bytes = answer.apply(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            // The server keeps running until the caller stops it.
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
