/*
 * Posts phoneNumber and code as JSON to the configured SMS URL and returns the answer body. The
 * URL sits in a static field that Spring fills when it creates the component, so the static sender
 * has no target until that bean exists.
 */
package cn.draravik.utils;

import com.alibaba.fastjson2.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sends a phone verification code through the SMS host of the setting sms.url and returns its
 * JSON answer ("statusCode" 200 when sent).
 */
@Component
public class SendSmsUtil {

    private static String url;

    @Value("${sms.url}")
    public void setUrl(String url) {
        SendSmsUtil.url = url;
    }

    public static String sendPhoneCode(String phoneNumber, String code) throws ExecutionException, InterruptedException {
        JSONObject body = JSONObject.of("phoneNumber", phoneNumber, "code", code);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString()))
                .build();
        // Waits on the future until the answer arrives. A failed request surfaces as
        // ExecutionException, and the body comes back whatever the HTTP status.
        return HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString()).get().body();
    }
}
