package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppointments;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileAppointmentsMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Openid, AI answers and golf; WeChat's jscode2session and Doubao's chat completions
 * are played by in-test servers.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"wx.api-url=http://127.0.0.1:19111", "doubao.base-url=http://127.0.0.1:19112/api/v3"})
class MobileWxAiTest extends MobileTestBase {

    static final AtomicReference<String> ANSWER = new AtomicReference<>();

    static final AtomicReference<JSONObject> ASKED = new AtomicReference<>();

    static final HttpServer WX = serve(19111, "/sns/jscode2session", exchange -> {
        Map<String, String> q = Arrays.stream(exchange.getRequestURI().getQuery().split("&"))
                .map(p -> p.split("=", 2)).collect(Collectors.toMap(p -> p[0], p -> p[1]));
        return "used".equals(q.get("js_code")) ? "{\"errcode\":40163,\"errmsg\":\"code been used\"}"
                : JSONObject.of("openid", q.get("appid") + ":" + q.get("secret") + ":" + q.get("js_code")).toString();
    });

    static final HttpServer AI = serve(19112, "/api/v3/chat/completions", exchange -> {
        ASKED.set(JSONObject.parseObject(body(exchange)).fluentPut("auth", exchange.getRequestHeaders().getFirst("Authorization")));
        return JSONObject.of("choices", JSONArray.of(JSONObject.of("message", JSONObject.of("role", "assistant", "content", ANSWER.get())))).toString();
    });

    @Autowired
    MobileAppUserMapper appUserMapper;

    @Autowired
    MobileAppointmentsMapper appointmentsMapper;

    @AfterAll
    static void stopServers() {
        WX.stop(0);
        AI.stop(0);
    }

    @Test
    void openidFromCode() {
        String token = signIn();
        assertThat(get("/mobileApp/user/getOpenid?code=c1", token).getString("data")).isEqualTo("wx-appid:wx-secret:c1");
        assertThat(get("/mobileApp/user/getOpenid?code=used", token).getString("message")).isEqualTo("获取openid失败");
    }

    @Test
    void answersReachTheCaller() {
        String token = signIn();
        assertThat(ask("【相干】", "/mobileApp/doubao/getAnswer", JSONObject.of("question", "哪里痛", "answer", "肩膀"), token)
                .getInteger("code")).isEqualTo(200);
        assertThat(message(0)).isEqualTo("问题：哪里痛？回答：肩膀");
        assertThat(message(1)).contains("只需要回答【相干】或【不相干】");
        assertThat(ASKED.get().getString("auth")).isEqualTo("Bearer doubao-api-key");
        assertThat(ASKED.get().getString("model")).isEqualTo("doubao-pro-32k");
        assertThat(ask("【不相干】", "/mobileApp/doubao/getAnswer", JSONObject.of("question", "哪里痛", "answer", "晴天"), token)
                .getInteger("code")).isEqualTo(300);

        assertThat(ask("肩痛两周", "/mobileApp/doubao/getReport", "我的肩膀痛了两个星期", token).getString("data")).isEqualTo("肩痛两周");
        assertThat(message(0)).isEqualTo("我的肩膀痛了两个星期");

        assertThat(ask("是", "/mobileApp/golf/judgeOne", JSONObject.of("answer", "肩部"), token).getInteger("code")).isEqualTo(200);
        assertThat(message(1)).isEqualTo("肩部");
        assertThat(ask("不是", "/mobileApp/golf/judgeOne", JSONObject.of("answer", "头发"), token).getInteger("code")).isEqualTo(300);
        assertThat(ask("相干", "/mobileApp/golf/judgeOne", JSONObject.of("question", "2", "answer", "很紧"), token).getInteger("code")).isEqualTo(200);
        assertThat(message(0)).isEqualTo("问题：请问您肌肉发紧僵硬吗？；回答：很紧");
        assertThat(ask("不相干", "/mobileApp/golf/judgeOne", JSONObject.of("question", "3", "answer", "吃饭"), token).getInteger("code")).isEqualTo(300);
    }

    @Test
    void severityTakesTheYesAndNoBranches() {
        String token = signIn();
        assertThat(ask("【yes】", "/mobileApp/doubao/severity", JSONObject.of("id", 6, "answer", "两周"), token).getString("data")).isEqualTo("000");
        assertThat(message(0)).isEqualTo("回答内容：两周");
        assertThat(ask("【no】", "/mobileApp/doubao/severity", JSONObject.of("id", 6, "answer", "半年"), token).getString("data")).isEqualTo("111");
        assertThat(ask("【yes】", "/mobileApp/doubao/severity", JSONObject.of("id", 8, "answer", "有点酸"), token).getString("data")).isEqualTo("000");
        assertThat(ask("【no】", "/mobileApp/doubao/severity", JSONObject.of("id", 8, "answer", "剧痛"), token).getString("data")).isEqualTo("111");
        assertThat(ask("【yes】", "/mobileApp/doubao/severity", JSONObject.of("id", 7, "answer", "x"), token).getString("message")).isEqualTo("无效ID");
    }

    @Test
    void severityReadsTheYesWithinTheReply() {
        String token = signIn();
        for (int id : new int[] {6, 8}) {
            assertThat(ask("【yes】。", "/mobileApp/doubao/severity", JSONObject.of("id", id, "answer", "两周"), token).getString("data")).isEqualTo("000");
            assertThat(ask("", "/mobileApp/doubao/severity", JSONObject.of("id", id, "answer", "两周"), token).getString("data")).isEqualTo("111");
        }
    }

    @Test
    void golfInfoSavedReportedAndEvaluated() throws InterruptedException {
        String token = signIn();
        JSONObject info = JSONObject.of("custName", "王五", "gender", 1, "age", 40, "phoneNumber", "13600000000", "golfingAge", 5, "weekFrequency", 2);
        Integer id = post("/mobileApp/golf/saveCustInfo", token, info).getInteger("data");
        assertThat(post("/mobileApp/golf/saveCustInfo", token, JSONObject.of("gender", 1)).getString("message")).contains("custName cannot be null");

        JSONObject report = ask("肩周炎，宜热敷", "/mobileApp/golf/getReport?id=" + id,
                JSONObject.of("answer1", "右肩痛", "answer2", "发紧", "answer3", "抬不起", "answer4", "挥杆痛"), token).getJSONObject("data");
        assertThat(report.getString("report")).isEqualTo("肩周炎，宜热敷");
        assertThat(report.getString("name")).isEqualTo("王五");
        assertThat(report.getString("gender")).isEqualTo("男");
        assertThat(message(1)).startsWith("就诊人：王五性别：男年龄：40").endsWith("右肩痛,发紧,抬不起,挥杆痛");
        MobileAppUser stored = null;
        for (int i = 0; i < 50 && (stored == null || stored.getPainNumber() == null); i++) {
            Thread.sleep(100);
            stored = appUserMapper.selectById(userId(token));
        }
        assertThat(stored.getPainNumber()).matches("\\d+,\\d+");

        MobileAppointments appointment = new MobileAppointments();
        appointment.setStatus("completed");
        appointment.setMobileUserId(userId(token));
        appointmentsMapper.insert(appointment);
        assertThat(post("/mobileApp/golf/evaluation", signIn(), JSONObject.of("id", appointment.getId(), "treatRating", 1)).getInteger("code"))
                .isEqualTo(403);
        post("/mobileApp/golf/evaluation", token, JSONObject.of("id", appointment.getId(), "treatRating", 5, "evaluation", "很好"));
        MobileAppointments evaluated = appointmentsMapper.selectById(appointment.getId());
        assertThat(evaluated.getStatus()).isEqualTo("commented");
        assertThat(evaluated.getTreatRating()).isEqualTo(5);
        assertThat(evaluated.getEvaluation()).isEqualTo("很好");
    }

    private JSONObject ask(String answer, String url, Object body, String token) {
        ANSWER.set(answer);
        return post(url, token, body);
    }

    private static String message(int i) {
        return ASKED.get().getJSONArray("messages").getJSONObject(i).getString("content");
    }
}
