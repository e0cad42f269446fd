/*
 * Polls WeChat Pay for an order's trade state and moves the local order to paid or canceled.
 * startPayStatusQuery claims a Redis key with a 4-minute lifetime so that one poll per order runs
 * at a time. It then schedules queryOrderPayStatus every 10 seconds, stores the handle in
 * runningTasks, and arms a 180-second timeout. cancelTask, reached on success, on closure or on
 * timeout, stops the handle and deletes the Redis key so the order can be polled again.
 * queryOrderPayStatus builds a signed GET from WxProperties, using a PEM key chosen by the active
 * profile.
 */
package cn.draravik.wxPay.service;

import cn.draravik.config.WxProperties;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.utils.IOFileUtil;
import cn.draravik.wxPay.utils.WXPayUtility;
import cn.draravik.wxPay.utils.WxSignatureUtil;

import com.alibaba.fastjson2.JSONObject;
import com.wechat.pay.java.core.http.HttpMethod;
import com.wechat.pay.java.core.util.PemUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 微信支付订单查询状态相关
 */
@Service
public class WxPayOrderService {
    private final static Logger log = LoggerFactory.getLogger(WxPayOrderService.class);
    @Resource
    private ScheduledExecutorService scheduler;
    @Resource
    private StringRedisTemplate stringRedisTemplate;
    @Resource
    private WxProperties wxProperties;

    @Value("${spring.profiles.active:prod}")
    private String active;
    @Value("${wx.pay.key-path.prod:/opt/payapp/cert/apiclient_key.pem}")
    private String prodKeyPath;
    @Value("${wx.pay.key-path.dev:E:\\document\\payapp\\wechatpay\\WXCertUtil\\cert\\apiclient_key.pem}")
    private String devKeyPath;
    @Resource
    private MobileOrderMapper mobileOrderMapper;

    // 保存任务句柄，用于取消
    private final Map<String, ScheduledFuture<?>> runningTasks = new ConcurrentHashMap<>();

    /**
     * 根据订单号查询微信服务端的订单支付情况
     * trade_state 为 SUCCESS 代表支付成功
     */
    public String queryOrderPayStatus(String orderId) {
        // Writes this service's profile into WxSignatureUtil's static field, which is shared by
        // every caller of that class; the signature below comes from WXPayUtility and
        // buildPrivateKey, not from WxSignatureUtil.
        WxSignatureUtil.setEnv(active);

        String orderSearchUri = wxProperties.getPay().getOrderSearchUri();
        // The configured URI carries an {out_trade_no} placeholder, which is replaced by the order
        // id after it passes through WXPayUtility.urlEncode.
        orderSearchUri = orderSearchUri.replace(
                "{out_trade_no}",
                WXPayUtility.urlEncode(orderId)
        );

        Map<String,Object> args = new HashMap<>();
        args.put("mchid", wxProperties.getPay().getMchid());

        // The query string is added before signing because the signed path must match the
        // requested one; the domain is prefixed only when the request is built.
        orderSearchUri += ("?" + WXPayUtility.urlEncode(args));

        // 获取签名
        String authorization;
        try {
            PrivateKey privateKey = buildPrivateKey();
            authorization = WXPayUtility.buildAuthorization(
                    wxProperties.getPay().getMchid(),
                    wxProperties.getPay().getSerialNo(),
                    privateKey,
                    HttpMethod.GET.name(),
                    orderSearchUri,
                    null
            );
        } catch (Exception e) {
            // Any failure in reading the key or signing surfaces to callers as ServiceException.
            e.printStackTrace();
            throw new ServiceException("订单查询生成签名异常");
        }

        Request.Builder reqBuilder = new Request.Builder().url(wxProperties.getPay().getDomain() + orderSearchUri);
        reqBuilder.addHeader("Accept", "application/json");
        reqBuilder.addHeader("Authorization",authorization);

        reqBuilder.method(HttpMethod.GET.name(), null);
        Request httpRequest = reqBuilder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        try (Response httpResponse = client.newCall(httpRequest).execute()) {
            String respBody = WXPayUtility.extractBody(httpResponse);
            // ApiException is not an IOException, so it passes out of the catch below unchanged,
            // after try-with-resources has closed the response.
            if (httpResponse.code() < 200 || httpResponse.code() >= 300) {
                throw new WXPayUtility.ApiException(httpResponse.code(), respBody, httpResponse.headers());
            }

            // 返回订单的交易状态
            log.info("respBody={}",respBody);
            JSONObject jsonObject = JSONObject.parseObject(respBody);
            // Yields values such as "SUCCESS" or "CLOSED", or null when the JSON has no
            // trade_state field.
            return jsonObject.getString("trade_state");
        } catch (
                IOException e) {
            // The message holds only the path and query, without the domain.
            throw new UncheckedIOException("Sending request to " + orderSearchUri + " failed.", e);
        }
    }

    /**
     * Synchronizing on the instance also serializes this method with cancelTask; across instances,
     * only the Redis key prevents duplicate polls.
     */
    public synchronized void startPayStatusQuery(String orderNo) {
        String taskKey = "pay:query:task:" + orderNo;

        // Redis标记任务锁，防止重复执行
        Boolean isSet = stringRedisTemplate.opsForValue().setIfAbsent(
                taskKey,
                "running",
                Duration.ofMinutes(4) // 最大执行时间4分钟
        );

        // Only an explicit false skips scheduling; a null reply from setIfAbsent goes on to start
        // a poll.
        if (Boolean.FALSE.equals(isSet)) {
            log.warn("支付查询任务已存在，订单号：{}", orderNo);
            return;
        }

        // 定时任务逻辑
        Runnable task = () -> {
            // Catching every exception inside the task matters because scheduleAtFixedRate stops
            // rescheduling a task that throws; a failed query is simply retried 10 seconds later.
            try {
                // 执行支付查询
                String result = queryOrderPayStatus(orderNo);
                log.info("查询订单 {} 支付状态: {}", orderNo, result);

                // 判断支付成功则更新订单
                if ("SUCCESS".equals(result)) {
                    // If no row is updated, the task keeps polling until the 180-second timeout.
                    boolean updated = updateOrderToPaid(orderNo);
                    if (updated) {
                        // 成功更新订单，取消当前任务
                        cancelTask(orderNo);
                    }
                } else if ("CLOSED".equals(result)) {
                    // 订单已关闭，取消订单并关闭任务
                    updateOrderToCanceled(orderNo);
                    // A closed order ends polling whether or not the cancel update changed a row.
                    cancelTask(orderNo);
                }

            } catch (Exception e) {
                log.error("查询支付状态异常，订单号：" + orderNo, e);
            }
        };

        // 每10秒执行一次任务
        ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(
                task,
                0,
                10,
                TimeUnit.SECONDS
        );

        // 方法加锁：首次执行的 cancelTask 要等任务句柄存入 runningTasks 后才能取到它
        runningTasks.put(orderNo, future);

        // 设定自动取消任务（180秒后）
        scheduler.schedule(() -> {
            // With runs at 0, 10, … 170 seconds, about 18 queries happen before this fires; if the
            // task is already gone, remove returns null and only the Redis delete repeats.
            cancelTask(orderNo);
            log.info("订单 {} 支付轮询超时，共执行3分钟", orderNo);
        }, 180, TimeUnit.SECONDS);
    }

    /**
     * 更新订单状态为已支付
     */
    private boolean updateOrderToPaid(String orderId) {
        Integer integer = mobileOrderMapper.updateStatusToPaid(orderId);
        // True only when at least one row changed.
        return integer > 0;
    }

    /**
     * 更新订单状态为已取消
     */
    private boolean updateOrderToCanceled(String orderId) {
        Integer integer = mobileOrderMapper.updateStatusToCanceled(orderId);
        return integer > 0;
    }

    private synchronized void cancelTask(String orderNo) {
        // Removing first means a second cancel finds no handle; cancel(false) lets a query already
        // in progress finish instead of interrupting it.
        ScheduledFuture<?> future = runningTasks.remove(orderNo);
        if (future != null && !future.isCancelled()) {
            future.cancel(false);
        }

        String taskKey = "pay:query:task:" + orderNo;
        // Deleting the key before its 4-minute expiry lets startPayStatusQuery be called again for
        // this order at once.
        stringRedisTemplate.delete(taskKey);
    }

    private PrivateKey buildPrivateKey() throws Exception {
        String keyContent;
        // Only the exact profile "prod" selects prodKeyPath; any other profile reads devKeyPath,
        // and the key file is read and parsed again on every query.
        if (active.equals("prod")) {
            keyContent = IOFileUtil.readFileToString(prodKeyPath);
        } else {
            keyContent = IOFileUtil.readFileToString(devKeyPath);
        }
        return PemUtil.loadPrivateKeyFromString(keyContent);
    }
}
