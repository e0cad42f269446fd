package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppUserAccount;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.MobileUserAddress;
import cn.draravik.entity.po.MobileUserHaveCourse;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.MobileAppUserAccountMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileUserAddressMapper;
import cn.draravik.mapper.MobileUserHaveCourseMapper;
import cn.draravik.wxPay.service.WxPayOrderService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Pay in every scene on both channels, the notify and the refund callback, the WeChat Pay
 * status poll. HuiFu and the WeChat Pay order query are played here; the WeChat Pay key is made here.
 */
class PayTest extends MobileTestBase {

    static final AtomicReference<String> HF_RESP_CODE = new AtomicReference<>("00000100");
    static final AtomicReference<JSONObject> HF_REQUEST = new AtomicReference<>();
    static final HttpServer HUIFU = serve(0, "/pay", PayTest::huifuPay);

    static final KeyPair WX_KEY = rsaKeyPair();
    static final Map<String, String> WX_TRADE_STATES = new ConcurrentHashMap<>();
    static final HttpServer WXPAY = serve(0, "/v3/pay/transactions/out-trade-no/", PayTest::wxOrderQuery);

    @DynamicPropertySource
    static void gateways(DynamicPropertyRegistry registry) throws IOException {
        Path key = Files.createTempFile("wx-test-key", ".pem");
        Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(WX_KEY.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        registry.add("wx.pay.key-path.dev", key::toString);
        registry.add("wx.pay.domain", () -> "http://127.0.0.1:" + WXPAY.getAddress().getPort());
        registry.add("huifu-vendor.pay-api", () -> "http://127.0.0.1:" + HUIFU.getAddress().getPort() + "/pay");
    }

    @AfterAll
    static void stopGateways() {
        HUIFU.stop(0);
        WXPAY.stop(0);
    }

    @Resource
    MobileOrderMapper orderMapper;
    @Resource
    MobileOrderItemMapper itemMapper;
    @Resource
    MobileUserAddressMapper addressMapper;
    @Resource
    DeviceMapper deviceMapper;
    @Resource
    MobileAppUserAccountMapper accountMapper;
    @Resource
    MobileAppUserMapper userMapper;
    @Resource
    MobileUserHaveCourseMapper haveCourseMapper;
    @Resource
    WxPayOrderService wxPayOrderService;
    @Value("${huifu-vendor.public-key}")
    String huifuPublicKey;

    @Test
    void everySceneLeavesAnUnpaidOrderOnBothChannels() throws Exception {
        String token = signIn();
        Map<String, Integer> orderTypes = Map.of("10000", 2, "20000", 8, "30000", 4, "40000", 1, "50000", 5, "60000", 3, "70000", 6, "80000", 7);
        for (Map.Entry<String, Integer> scene : orderTypes.entrySet()) {
            JSONObject alipay = pay(token, scene.getKey(), "ALIPAY", null, null);
            assertThat(alipay.getString("qrCode")).isEqualTo("qr-" + HF_REQUEST.get().getJSONObject("data").getString("req_seq_id"));
            assertUnpaid(alipay.getString("orderId"), scene.getValue());
            assertSigned(HF_REQUEST.get(), "A_NATIVE");

            String orderId = pay(token, scene.getKey(), "WECHAT", null, null).getString("orderId");
            assertThat(orderMapper.selectById(orderId).getStatus()).isEqualTo("unpaid");
            JSONObject wechat = pay(token, scene.getKey(), "WECHAT", 2, orderId);
            assertThat(wechat.getString("orderId")).isEqualTo(orderId);
            assertThat(wechat.getString("prepayId")).isEqualTo("wx" + HF_REQUEST.get().getJSONObject("data").getString("req_seq_id"));
            assertUnpaid(orderId, scene.getValue());
            assertSigned(HF_REQUEST.get(), "T_MINIAPP");
        }
    }

    @Test
    void cartOrdersKeepTheChosenDeliveryAndTheirItems() {
        String token = signIn();
        MobileUserAddress address = new MobileUserAddress();
        address.setMobileUserId(userId(token));
        address.setReceiverName("李四");
        saved(addressMapper, address);
        for (String channel : List.of("WECHAT", "ALIPAY")) {
            String orderId = payCall(token, JSONObject.of("sceneCode", "20000", "payChannel", channel, "actualPayPrice", "12.34", "openid", "openid-1",
                    "deliveryWay", "配送", "addressId", address.getAddressId(), "items", List.of(JSONObject.of("productId", 1, "quantity", 2))))
                    .getJSONObject("data").getString("orderId");
            assertThat(orderMapper.selectById(orderId).getDeliveryWay()).as(channel).isEqualTo("配送");
            assertThat(itemMapper.selectCount(new LambdaQueryWrapper<MobileOrderItem>().eq(MobileOrderItem::getMobileOrderId, orderId))).as(channel).isEqualTo(1);
        }
    }

    @Test
    void wechatStepTwoTakesOnlyTheCallersOrderAtItsAmount() {
        String owner = signIn();
        String other = signIn();
        for (String scene : List.of("10000", "20000", "30000", "40000", "50000", "60000", "70000", "80000")) {
            String orderId = pay(owner, scene, "WECHAT", null, null).getString("orderId");
            JSONObject stepTwo = JSONObject.of("sceneCode", scene, "payChannel", "WECHAT", "step", 2, "orderId", orderId, "actualPayPrice", "0.01", "openid", "openid-1");
            assertThat(payCall(other, stepTwo).getString("message")).isEqualTo("orderId:" + orderId + "不存在");
            assertThat(orderMapper.selectById(orderId).getOutTradeNo()).as(scene).isNull();
            assertThat(payCall(owner, stepTwo).getJSONObject("data").getString("orderId")).isEqualTo(orderId);
            assertThat(HF_REQUEST.get().getJSONObject("data").getString("trans_amt")).as(scene).isEqualTo("12.34");
        }
    }

    @Test
    void refusedOrUnknownChannelPlacesNothing() {
        String token = signIn();
        HF_RESP_CODE.set("10000000");
        try {
            assertThat(payCall(token, JSONObject.of("sceneCode", "30000", "payChannel", "ALIPAY", "actualPayPrice", "1")).getString("message"))
                    .isEqualTo("下单失败");
        } finally {
            HF_RESP_CODE.set("00000100");
        }
        assertThat(orderMapper.selectCount(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getOutTradeNo, HF_REQUEST.get().getJSONObject("data").getString("req_seq_id")))).isZero();
        assertThat(payCall(token, JSONObject.of("sceneCode", "30000", "payChannel", "UNIONPAY", "actualPayPrice", "1")).getString("message"))
                .isEqualTo("不支持的支付渠道");
    }

    @Test
    void notifyTurnsEachOrderTypePaid() {
        Device device = new Device();
        device.setDeviceId("D" + System.nanoTime());
        device.setStoreId(7);
        device.setForcePay(1);
        device.setStatus("0");
        deviceMapper.insert(device);
        MobileAppUser appUser = new MobileAppUser();
        userMapper.insert(appUser);
        int user = appUser.getId();
        Map<Integer, MobileOrder> byType = new TreeMap<>();
        for (int type = 1; type <= 8; type++) {
            MobileOrder order = order("unpaid", type, user);
            order.setDeviceId(device.getDeviceId());
            order.setCourseId(40);
            orderMapper.updateById(order);
            byType.put(type, order);
            notify("callback", order.getOutTradeNo(), "S");
        }
        byType.values().forEach(order -> {
            MobileOrder paid = orderMapper.selectById(order.getOrderId());
            assertThat(paid.getStatus()).as("type %d", order.getOrderType()).isEqualTo("paid");
            assertThat(paid.getPayTime()).isNotNull();
        });
        assertThat(orderMapper.selectById(byType.get(1).getOrderId()).getStoreId()).isEqualTo(7);
        Device opened = deviceMapper.selectById(device.getDeviceId());
        assertThat(List.of(opened.getForcePay(), opened.getStatus())).containsExactly(2, "1");
        assertThat(userMapper.selectById(user).getHasMember()).isEqualTo(1);
        assertThat(haveCourseMapper.selectCount(new LambdaQueryWrapper<MobileUserHaveCourse>()
                .eq(MobileUserHaveCourse::getMobileUserId, user).eq(MobileUserHaveCourse::getCourseId, 40))).isEqualTo(1);

        notify("callback", byType.get(4).getOutTradeNo(), "S");
        assertThat(accountMapper.selectOne(new LambdaQueryWrapper<MobileAppUserAccount>().eq(MobileAppUserAccount::getMobileUserId, user))
                .getAccountBalance()).isEqualByComparingTo("10.00");
        MobileOrder failed = order("unpaid", 2, user);
        notify("callback", failed.getOutTradeNo(), "F");
        assertThat(orderMapper.selectById(failed.getOrderId()).getStatus()).isEqualTo("unpaid");

        MobileOrder noDevice = order("unpaid", 1, user);
        assertThat(notify("callback", noDevice.getOutTradeNo(), "S")).isEqualTo(500);
        assertThat(orderMapper.selectById(noDevice.getOrderId()).getStatus()).isEqualTo("unpaid");
    }

    @Test
    void sameNotifyTwiceAtOnceCreditsOnce() {
        MobileAppUser appUser = new MobileAppUser();
        userMapper.insert(appUser);
        MobileOrder order = order("unpaid", 4, appUser.getId());
        CompletableFuture<Integer> first = CompletableFuture.supplyAsync(() -> notify("callback", order.getOutTradeNo(), "S"));
        notify("callback", order.getOutTradeNo(), "S");
        first.join();
        assertThat(accountMapper.selectList(new LambdaQueryWrapper<MobileAppUserAccount>().eq(MobileAppUserAccount::getMobileUserId, appUser.getId())))
                .extracting(MobileAppUserAccount::getAccountBalance).containsExactly(new BigDecimal("10.00"));
    }

    @Test
    void refundCallbackTurnsTheRefundingOrderRefunded() {
        MobileOrder order = order("paid", 7, 1);
        order.setRefundReqSeqId("R" + order.getOrderId());
        orderMapper.updateById(order);
        notify("refundCallback", order.getRefundReqSeqId(), "P");
        assertThat(orderMapper.selectById(order.getOrderId()).getStatus()).isEqualTo("paid");
        notify("refundCallback", order.getRefundReqSeqId(), "S");
        MobileOrder refunded = orderMapper.selectById(order.getOrderId());
        assertThat(refunded.getStatus()).isEqualTo("refunded");
        assertThat(refunded.getAfterSaleStatus()).isEqualTo(3);
    }

    @Test
    void pollTurnsTheOrderPaidOnSuccessAndLeavesItOnNotPay() throws InterruptedException {
        MobileOrder success = order("unpaid", 2, 1);
        MobileOrder notPay = order("unpaid", 2, 1);
        MobileOrder closed = order("unpaid", 2, 1);
        WX_TRADE_STATES.put(success.getOrderId(), "SUCCESS");
        WX_TRADE_STATES.put(notPay.getOrderId(), "NOTPAY");
        WX_TRADE_STATES.put(closed.getOrderId(), "CLOSED");
        List.of(success, notPay, closed).forEach(order -> wxPayOrderService.startPayStatusQuery(order.getOrderId()));
        for (int i = 0; i < 100 && !(status(success).equals("paid") && status(closed).equals("canceled")); i++) {
            Thread.sleep(100);
        }
        assertThat(status(success)).isEqualTo("paid");
        assertThat(status(closed)).isEqualTo("canceled");
        assertThat(status(notPay)).isEqualTo("unpaid");
    }

    private String status(MobileOrder order) {
        return orderMapper.selectById(order.getOrderId()).getStatus();
    }

    private MobileOrder order(String status, int type, int user) {
        MobileOrder order = new MobileOrder();
        order.setOrderId(String.valueOf(System.nanoTime()));
        order.setOutTradeNo("T" + order.getOrderId());
        order.setStatus(status);
        order.setOrderType(type);
        order.setMobileUserId(user);
        order.setTotalPrice(new BigDecimal("10.00"));
        order.setCreateTime(LocalDateTime.now());
        orderMapper.insert(order);
        return order;
    }

    /** HuiFu's notify as it posts it: a form whose resp_data is the JSON of the trade. */
    private int notify(String path, String reqSeqId, String transStat) {
        String respData = JSONObject.of("req_seq_id", reqSeqId, "trans_stat", transStat).toString();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity("/hf/webhook/" + path, new HttpEntity<>("resp_code=00000000&resp_desc=ok&resp_data="
                + URLEncoder.encode(respData, StandardCharsets.UTF_8), headers), String.class).getStatusCodeValue();
    }

    private void assertUnpaid(String orderId, int type) {
        MobileOrder order = orderMapper.selectById(orderId);
        assertThat(order.getStatus()).isEqualTo("unpaid");
        assertThat(order.getOrderType()).isEqualTo(type);
        assertThat(order.getTotalPrice()).isEqualByComparingTo("12.34");
        assertThat(order.getOutTradeNo()).isEqualTo(HF_REQUEST.get().getJSONObject("data").getString("req_seq_id"));
    }

    private void assertSigned(JSONObject request, String tradeType) throws Exception {
        JSONObject data = request.getJSONObject("data");
        assertThat(data.getString("trade_type")).isEqualTo(tradeType);
        assertThat(data.getString("trans_amt")).isEqualTo("12.34");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(huifuPublicKey)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(JSON.toJSONString(data, JSONWriter.Feature.MapSortField).getBytes(StandardCharsets.UTF_8));
        assertThat(signature.verify(Base64.getDecoder().decode(request.getString("sign")))).isTrue();
    }

    private JSONObject pay(String token, String scene, String channel, Integer step, String orderId) {
        JSONObject body = JSONObject.of("sceneCode", scene, "payChannel", channel, "actualPayPrice", "12.345", "openid", "openid-1");
        body.putAll(Map.of("deviceId", "D1", "storeId", 1, "physioId", 1, "comboId", 1, "courseId", 1, "productId", 1,
                "quantity", 2, "deliveryWay", "自提", "projectName", "golf",
                "items", List.of(JSONObject.of("productId", 1, "quantity", 2, "price", 6.17))));
        body.put("step", step);
        body.put("orderId", orderId);
        JSONObject answer = payCall(token, body);
        assertThat(answer.getInteger("code")).as(answer.toString()).isEqualTo(200);
        return answer.getJSONObject("data");
    }

    private JSONObject payCall(String token, JSONObject body) {
        return post("/mobileApp/hf/pay", token, body);
    }

    /** HuiFu's order placing: WeChat trades get pay_info, Alipay trades a qr_code; never paid. */
    private static String huifuPay(HttpExchange exchange) {
        JSONObject request = JSON.parseObject(body(exchange));
        HF_REQUEST.set(request);
        JSONObject data = request.getJSONObject("data");
        String seq = data.getString("req_seq_id");
        JSONObject answer = JSONObject.of("resp_code", HF_RESP_CODE.get(), "req_seq_id", seq, "trans_stat", "P");
        if (data.getString("trade_type").startsWith("T_")) {
            answer.put("pay_info", JSONObject.of("timeStamp", "1700000000", "nonceStr", "n", "package", "prepay_id=wx" + seq, "paySign", "s").toString());
        } else {
            answer.put("qr_code", "qr-" + seq);
        }
        return JSONObject.of("data", answer).toString();
    }

    /** WeChat Pay's order query: the trade state the test set, for a request signed with the test key. */
    private static String wxOrderQuery(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> parts = new TreeMap<>();
        for (String part : auth.substring(auth.indexOf(' ') + 1).split(",")) {
            parts.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 2, part.length() - 1));
        }
        String message = "GET\n" + exchange.getRequestURI() + "\n" + parts.get("timestamp") + "\n" + parts.get("nonce_str") + "\n\n";
        boolean signed;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(WX_KEY.getPublic());
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            signed = auth.startsWith("WECHATPAY2-SHA256-RSA2048 ") && signature.verify(Base64.getDecoder().decode(parts.get("signature")));
        } catch (Exception e) {
            signed = false;
        }
        String orderId = exchange.getRequestURI().getPath().substring("/v3/pay/transactions/out-trade-no/".length());
        return signed ? JSONObject.of("trade_state", WX_TRADE_STATES.get(orderId)).toString() : "{}";
    }

    private static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
