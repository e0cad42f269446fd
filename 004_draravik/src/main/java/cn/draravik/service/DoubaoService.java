package cn.draravik.service;

import cn.draravik.utils.HttpUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Doubao chat completions: the two texts go as two user messages in the order given (each caller
 * words its instruction for its place: "上述" after the content, "下面" before it); returns the answer text.
 */
@Service
public class DoubaoService {

    @Value("${doubao.base-url}")
    private String baseUrl;

    @Value("${doubao.api-key}")
    private String apiKey;

    @Value("${doubao.model}")
    private String model;

    public String drawConclusion(String input1, String input2) {
        JSONArray messages = JSONArray.of(JSONObject.of("role", "user", "content", input1),
                JSONObject.of("role", "user", "content", input2));
        String response = HttpUtil.doPostJson(baseUrl + "/chat/completions",
                Collections.singletonMap("Authorization", "Bearer " + apiKey),
                JSONObject.of("model", model, "messages", messages));
        return JSONObject.parseObject(response).getJSONArray("choices").getJSONObject(0)
                .getJSONObject("message").getString("content");
    }
}
