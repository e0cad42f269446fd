package cn.draravik;

import cn.draravik.entity.po.MobileOrder;
import cn.draravik.service.SysOrderService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * HuiFu's refund and account payment played here: each call answers the data the test set, with
 * the request's req_seq_id; the last request is kept. Its context is closed after each subclass,
 * so that it does not keep the device server ports from the other tests' context.
 */
@DirtiesContext
abstract class HuiFuTestBase extends AdminTestBase {

    static final AtomicReference<JSONObject> ANSWER = new AtomicReference<>();
    static final AtomicReference<JSONObject> REQUEST = new AtomicReference<>();
    static final HttpServer HUIFU = serve(0, "/", exchange -> {
        JSONObject request = JSON.parseObject(body(exchange));
        REQUEST.set(request);
        JSONObject data = JSONObject.of("req_seq_id", request.getJSONObject("data").getString("req_seq_id"));
        data.putAll(ANSWER.get());
        return JSONObject.of("data", data).toString();
    });

    @Resource
    SysOrderService sysOrderService;

    @DynamicPropertySource
    static void huifu(DynamicPropertyRegistry registry) {
        String url = "http://127.0.0.1:" + HUIFU.getAddress().getPort();
        registry.add("huifu-vendor.refund-api", () -> url + "/refund");
        registry.add("huifu-vendor.acct-payment-api", () -> url + "/acctpayment");
    }

    static void answer(String respCode, String transStat) {
        ANSWER.set(JSONObject.of("resp_code", respCode, "trans_stat", transStat, "resp_desc", "played by the test"));
    }

    JSONObject requestData() {
        return REQUEST.get().getJSONObject("data");
    }

    MobileOrder paidOrder(Integer storeId) {
        MobileOrder order = new MobileOrder();
        order.setOrderId(String.valueOf(System.nanoTime()));
        order.setOutTradeNo("T" + order.getOrderId());
        order.setStatus("paid");
        order.setStoreId(storeId);
        order.setTotalPrice(new BigDecimal("25.50"));
        order.setCreateTime(LocalDateTime.now());
        sysOrderService.save(order);
        return order;
    }
}
