/*
 * Handles the payment gateway's asynchronous notifications for payments and refunds. Each request
 * body is URL-decoded and the JSON after "&resp_data=" is parsed. For a payment, the order is
 * found by matching req_seq_id against outTradeNo under a row lock. Unknown or already-paid orders
 * are dropped, and a trans_stat of "S" routes the order by orderType to a private handler. Each
 * handler marks the order paid and may also unlock a device, top up a balance, grant a course or
 * set the member flag. The payment path runs in one transaction that is rolled back and answered
 * with 500 on any exception, so the gateway resends.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppUserAccount;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileUserHaveCourse;
import cn.draravik.enums.OrderAfterSaleStatus;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.OrderTypeEnum;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.MobileAppUserAccountMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileUserHaveCourseMapper;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hf/webhook")
public class HFPayWebhookController {

    private static final Logger log = LoggerFactory.getLogger(HFPayWebhookController.class);

    @Resource
    private MobileOrderMapper mobileOrderMapper;

    @Resource
    private DeviceMapper deviceMapper;

    @Resource
    private MobileAppUserAccountMapper mobileAppUserAccountMapper;

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    @Resource
    private MobileUserHaveCourseMapper mobileUserHaveCourseMapper;

    /**
     * The method returns void, so any normal return, including the early discards, answers 200 and
     * the gateway stops retrying. Only a caught exception produces a 500 response.
     */
    @RequestMapping("/callback")
    @Transactional(rollbackFor = Exception.class)
    public void callback(@RequestBody String messageBody, HttpServletResponse response) {

        log.info("汇付支付回调数据：{}", messageBody);

        try {
            // 解码
            String decode = URLDecoder.decode(messageBody, "utf-8");
            // The decoded body is form-style, for example "sign=abc&resp_data={...}", and element
            // [1] is the "{...}" part. If the marker is missing, indexing throws, and the catch
            // block rolls back and answers 500.
            String resp_data = decode.split("&resp_data=")[1];
            // 转json
            JSONObject jsonObject = JSONObject.parseObject(resp_data);
            // 取交易状态
            String trans_stat = jsonObject.getString("trans_stat");
            // 取订单号
            String req_seq_id = jsonObject.getString("req_seq_id");

            // 锁住订单行，同一通知并发到达时后到的等前一个提交后再判断是否已支付
            List<MobileOrder> mobileOrders = mobileOrderMapper.selectList(new LambdaQueryWrapper<MobileOrder>().eq(MobileOrder::getOutTradeNo, req_seq_id).last("FOR UPDATE"));

            // No order has this outTradeNo. Returning here leaves a 200 response, so the
            // notification is dropped rather than retried.
            if (CollectionUtils.isEmpty(mobileOrders)) {
                log.error("没有这个订单，订单out_trade_no：{}", req_seq_id);
                // 丢弃
                return;
            }

            // Several rows can share one outTradeNo, as with shopping-cart orders. The first row
            // alone decides the order type and the paid check.
            MobileOrder mobileOrder = mobileOrders.get(0);

            if (Objects.isNull(mobileOrder)) {
                log.error("没有这个订单，订单out_trade_no：{}", req_seq_id);
                // 丢弃
                return;
            }

            // Duplicate notifications stop here. Because of the FOR UPDATE lock, a second
            // notification reads the status only after the first one has committed "paid".
            if (OrderStatus.paid.name().equals(mobileOrder.getStatus())) {
                // 已支付，丢弃
                return;
            }

            // Any trans_stat other than "S" leaves the order untouched and still answers 200.
            if ("S".equals(trans_stat)) {
                log.info("交易成功-------+++++++++");

                // Each branch null-checks orderType. An order whose type is null or matches none
                // of the codes stays unpaid, and no error is raised.
                if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.SCAN_PAY.getCode())) {
                    // 扫码充电
                    scanToPower(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.MEMBER_RECHARGE.getCode())) {
                    // 会员充值
                    recharge(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.COURSE_PAY.getCode())) {
                    // 课程购买
                    courseBuy(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.HGJ_PAY.getCode())) {
                    hgjPay(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.ACTIVE_MEMBER.getCode())) {
                    // 开通会员
                    hgjPay(mobileOrder);
                    // A fresh entity that carries only the id and the flag, so with MyBatis-Plus's
                    // default null-skipping update, only hasMember is written.
                    MobileAppUser member = new MobileAppUser();
                    member.setId(mobileOrder.getMobileUserId());
                    member.setHasMember(1);
                    mobileAppUserMapper.updateById(member);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.GOLF_SERVICE_PAY.getCode())) {
                    // 高尔夫服务
                    golfService(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.PRODUCT_PAY.getCode())) {
                    // 商城商品
                    productPay(mobileOrder);

                } else if (mobileOrder.getOrderType() != null && mobileOrder.getOrderType().equals(OrderTypeEnum.SHOPPING_CART_PAY.getCode())) {
                    // 购物车
                    shoppingCartPay(mobileOrders);
                }
            }
        } catch (Exception e) {
            // The exception is swallowed here, so @Transactional's rollbackFor never sees it.
            // setRollbackOnly is what undoes the order, account, device or course writes made so
            // far.
            e.printStackTrace();
            // 处理失败：回滚已做的修改，应答失败让汇付重发
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // A 500 status asks the gateway to send the notification again. Because the
            // transaction rolls back, the retry finds the order still unpaid.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }

    /**
     * 汇付退款回调：退款成功则订单改为已退款
     */
    @RequestMapping("/refundCallback")
    public void refundCallback(@RequestBody String messageBody, HttpServletResponse response) {
        // Matching uses refundReqSeqId rather than outTradeNo, so the refund request must have
        // stored that serial number on the order beforehand.
        log.info("汇付退款回调数据：{}", messageBody);
        try {
            String resp_data = URLDecoder.decode(messageBody, "utf-8").split("&resp_data=")[1];
            JSONObject jsonObject = JSONObject.parseObject(resp_data);
            // 退款请求流水号
            String req_seq_id = jsonObject.getString("req_seq_id");
            // MyBatis-Plus selectOne throws when more than one row matches. The catch below then
            // turns that into a 500.
            MobileOrder mobileOrder = mobileOrderMapper.selectOne(new LambdaQueryWrapper<MobileOrder>().eq(MobileOrder::getRefundReqSeqId, req_seq_id));
            // An unknown serial number and an order already marked refunded are both dropped with
            // a 200, so repeated success notifications change nothing.
            if (Objects.isNull(mobileOrder) || OrderStatus.refunded.name().equals(mobileOrder.getStatus())) {
                log.error("没有待退款的订单，退款流水号：{}", req_seq_id);
                return;
            }
            // Only a successful refund changes the order. Any other state leaves it as it was.
            if ("S".equals(jsonObject.getString("trans_stat"))) {
                mobileOrder.setStatus(OrderStatus.refunded.name());
                mobileOrder.setRefundFinishTime(LocalDateTime.now());
                mobileOrder.setAfterSaleStatus(OrderAfterSaleStatus.AGREE_TUI_KUAN.getKey());
                mobileOrderMapper.updateById(mobileOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 充电记录修改已支付
     *
     * @param order
     */
    private void scanToPower(MobileOrder order) {
        order.setStatus(OrderStatus.paid.name());
        // The device supplies the order's storeId. If no device has this id, the next line throws
        // and the whole payment is rolled back with a 500.
        Device device = deviceMapper.selectById(order.getDeviceId());
        order.setStoreId(device.getStoreId());
        order.setPayTime(LocalDateTime.now());
        mobileOrderMapper.updateById(order);
        // 强制支付的设备，付费后开放一次（$04 关机后设回1）
        if (Objects.equals(device.getForcePay(), 1)) {
            Device forcePayUpdate = new Device();
            forcePayUpdate.setDeviceId(device.getDeviceId());
            forcePayUpdate.setForcePay(2);
            forcePayUpdate.setStatus("1");
            deviceMapper.updateById(forcePayUpdate);
        }
    }

    /**
     * 充值
     *
     * @param order
     */
    private void recharge(MobileOrder order) {
        // 充值
        order.setStatus(OrderStatus.paid.name());
        order.setPayTime(LocalDateTime.now());

        // The account is looked up by user, not by id. selectOne therefore expects at most one
        // account row per mobile user.
        MobileAppUserAccount mobileAppUserAccount = mobileAppUserAccountMapper.selectOne(new LambdaQueryWrapper<MobileAppUserAccount>().eq(MobileAppUserAccount::getMobileUserId, order.getMobileUserId()));

        // A first top-up creates the account with the order total as its opening balance.
        if (Objects.isNull(mobileAppUserAccount)) {
            MobileAppUserAccount account = new MobileAppUserAccount();
            account.setMobileUserId(order.getMobileUserId());
            account.setAccountBalance(order.getTotalPrice());
            mobileAppUserAccountMapper.insert(account);
        } else {
            // The new balance is the old balance plus the order total, for example 50.00 + 20.00 =
            // 70.00. A null stored balance throws, and the payment rolls back.
            BigDecimal balance = mobileAppUserAccount.getAccountBalance().add(order.getTotalPrice());
            mobileAppUserAccount.setAccountBalance(balance);
            mobileAppUserAccountMapper.updateById(mobileAppUserAccount);
        }

        // The order is saved after the account. Both writes share the callback's transaction, so
        // either both persist or neither does.
        mobileOrderMapper.updateById(order);

    }

    /**
     * 课程付款
     *
     * @param order
     */
    private void courseBuy(MobileOrder order) {
        // 更改订单
        order.setStatus(OrderStatus.paid.name());
        order.setPayTime(LocalDateTime.now());
        // 用户拥有课程
        MobileUserHaveCourse userHaveCourse = new MobileUserHaveCourse();
        userHaveCourse.setBuyTime(LocalDateTime.now());
        userHaveCourse.setCourseId(order.getCourseId());
        userHaveCourse.setMobileUserId(order.getMobileUserId());
        userHaveCourse.setStatus(1);
        mobileUserHaveCourseMapper.insert(userHaveCourse);
        // 修改订单为已支付
        mobileOrderMapper.updateById(order);
    }

    /**
     * 修改订单为已支付
     *
     * @param order
     */
    private void hgjPay(MobileOrder order) {
        // Also used by the ACTIVE_MEMBER branch, which then sets the member flag separately.
        order.setStatus(OrderStatus.paid.name());
        order.setPayTime(LocalDateTime.now());
        mobileOrderMapper.updateById(order);
    }

    /**
     * 高尔夫服务
     *
     * @param order
     */
    private void golfService(MobileOrder order) {
        order.setStatus(OrderStatus.paid.name());
        order.setPayTime(LocalDateTime.now());
        mobileOrderMapper.updateById(order);
    }

    /**
     * Marks a store-product order paid, with the same steps as golfService.
     */
    private void productPay(MobileOrder order) {
        order.setStatus(OrderStatus.paid.name());
        order.setPayTime(LocalDateTime.now());
        mobileOrderMapper.updateById(order);
    }

    /**
     * Every order that shares the outTradeNo is stamped paid, and the whole list is written back
     * in a single updateById call.
     */
    private void shoppingCartPay(List<MobileOrder> mobileOrders) {
        for (MobileOrder order : mobileOrders) {
            order.setPayTime(LocalDateTime.now());
            order.setStatus(OrderStatus.paid.name());
        }
        mobileOrderMapper.updateById(mobileOrders);

    }

}
