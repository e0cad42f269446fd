/*
 * Drives the store's money endpoints through MockMvc as a signed-in store user, then checks both
 * the fields sent to the played payment host and the rows left in the database. Each test makes
 * its own store user, and account() gives that store a huifu id and a StoreAccount with 100.00
 * balance and 80.00 available, which the cash-out tests subtract from. answer(...) is set before a
 * call reaches the host, and requestData() is read afterwards to see what was sent. One test swaps
 * the service's yuePayApi for a slow local server and restores it when done.
 */
package cn.draravik;

import cn.draravik.entity.po.CashOutRecord;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.StoreAccount;
import cn.draravik.entity.po.SysUser;
import cn.draravik.mapper.CashOutRecordMapper;
import cn.draravik.mapper.StoreAccountMapper;
import cn.draravik.mapper.XunfuAccountMapper;
import cn.draravik.service.ChildStoreService;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The store's money (agreeRefund, cashOut and addAccountData) against HuiFu played here.
 */
class StoreMoneyTest extends HuiFuTestBase {

    /**
     * Mappers are used to read rows back after each call, so the tests check what was stored and
     * not only what was answered.
     */
    @Resource
    StoreAccountMapper storeAccountMapper;
    @Resource
    CashOutRecordMapper cashOutRecordMapper;
    @Resource
    XunfuAccountMapper xunfuAccountMapper;
    /**
     * Needed only so its yuePayApi field can be swapped for the slow server in the concurrency
     * test.
     */
    @Resource
    ChildStoreService childStoreService;

    @Test
    void storeRefundsItsOwnOrderOnly() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        MobileOrder own = paidOrder(store.getStoreId());
        // With status S the refund is expected to finish at once, so the order must read refunded
        // right after the call.
        answer("00000000", "S");
        call(post("/pc/store/agreeRefund").param("orderId", own.getOrderId()), token).andExpect(jsonPath("$.code").value(200));
        assertThat(sysOrderService.getById(own.getOrderId()).getStatus()).isEqualTo("refunded");

        // storeId + 1 is a store the signed-in user does not own, so the same call must be refused
        // with the over-reach warning.
        MobileOrder other = paidOrder(store.getStoreId() + 1);
        call(post("/pc/store/agreeRefund").param("orderId", other.getOrderId()), token).andExpect(jsonPath("$.message").value("警告：越权操作！"));
    }

    @Test
    void storeRefundSendsItsOwnSequenceIdWithThePaymentItRefunds() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        MobileOrder order = paidOrder(store.getStoreId());
        // Status P leaves the refund pending, so the reply is the processing message and the order
        // is not checked for refunded.
        answer("00000000", "P");
        call(post("/pc/store/agreeRefund").param("orderId", order.getOrderId()), token).andExpect(jsonPath("$.message").value("退款处理中..."));
        // The refund needs a fresh request id of its own, while org_req_seq_id points back at the
        // payment being refunded (the order's outTradeNo).
        assertThat(requestData().getString("req_seq_id")).isNotEqualTo(order.getOutTradeNo());
        assertThat(requestData().getString("org_req_seq_id")).isEqualTo(order.getOutTradeNo());
        assertThat(requestData().getString("huifu_id")).isNotBlank();
        assertThat(REQUEST.get().getString("sys_id")).isNotBlank();
        // The refund id that was sent is stored on the order, so a later answer for it can be
        // matched back to that order.
        assertThat(sysOrderService.getById(order.getOrderId()).getRefundReqSeqId()).isEqualTo(requestData().getString("req_seq_id"));
    }

    @Test
    void cashOutPaysTheStoreOutAndLowersItsBalance() throws Exception {
        SysUser store = newStoreUser();
        StoreAccount account = account(store);
        answer("00000000", "S");
        // The amount has three decimals on purpose, to show how the service cuts it down to cents.
        call(json(post("/pc/store/cashOut"), "{\"storeId\":" + store.getStoreId() + ",\"amount\":\"30.559\"}"), token(store.getUsername(), PASSWORD))
                .andExpect(jsonPath("$.data.code").value(200));
        // 30.559 becomes 30.55, cut and not rounded, since rounding half up would have given
        // 30.56.
        assertThat(requestData().getString("ord_amt")).isEqualTo("30.55");
        // The split goes to the huifu id that account() wrote on the store, hf- followed by the
        // store id.
        assertThat(requestData().getJSONObject("acct_split_bunch").getJSONArray("acct_infos").getJSONObject(0).getString("huifu_id"))
                .isEqualTo("hf-" + store.getStoreId());
        StoreAccount after = storeAccountMapper.selectById(account.getId());
        // Both totals drop by the same amount: 100.00 - 30.55 = 69.45 and 80.00 - 30.55 = 49.45.
        assertThat(after.getBalance()).isEqualByComparingTo("69.45");
        assertThat(after.getAvailableBalance()).isEqualByComparingTo("49.45");
        assertThat(cashOutRecordMapper.selectList(new LambdaQueryWrapper<CashOutRecord>().eq(CashOutRecord::getStoreId, store.getStoreId())))
                .extracting(CashOutRecord::getAmount).containsExactly(new BigDecimal("30.55"));
    }

    @Test
    void twoCashOutsAtOnceCannotBothSpendTheSameBalance() throws Exception {
        SysUser store = newStoreUser();
        StoreAccount account = account(store);
        String token = token(store.getUsername(), PASSWORD);
        // Port 0 lets the system choose a free port, read back below. Each reply is held back one
        // second so the two requests overlap while the payment call is under way.
        HttpServer slow = serve(0, "/", exchange -> {
            LockSupport.parkNanos(1_000_000_000L);
            return JSONObject.of("data", JSONObject.of("resp_code", "00000000")).toString();
        });
        // The field is set on the unwrapped bean behind the Spring proxy, since setting it on the
        // proxy would not change what the service reads.
        ChildStoreService target = AopTestUtils.getTargetObject(childStoreService);
        Object api = ReflectionTestUtils.getField(target, "yuePayApi");
        ReflectionTestUtils.setField(target, "yuePayApi", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        Callable<Object> cashOut = () -> call(json(post("/pc/store/cashOut"), "{\"storeId\":" + store.getStoreId() + ",\"amount\":\"50\"}"), token).andReturn();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // Both 50.00 requests run at once against 80.00 available; only one fits, so a second
            // success would push the balance below zero.
            pool.invokeAll(List.of(cashOut, cashOut));
        } finally {
            pool.shutdown();
            // The original URL is put back in finally, so later tests reach the usual played host
            // even if this one fails.
            ReflectionTestUtils.setField(target, "yuePayApi", api);
            slow.stop(0);
        }
        assertThat(cashOutRecordMapper.selectCount(new LambdaQueryWrapper<CashOutRecord>().eq(CashOutRecord::getStoreId, store.getStoreId()))).isEqualTo(1);
        // One success leaves 80.00 - 50.00 = 30.00, with exactly one cash-out record.
        assertThat(storeAccountMapper.selectById(account.getId()).getAvailableBalance()).isEqualByComparingTo("30.00");
    }

    @Test
    void refusedTooLargeOrForeignCashOutMovesNothing() throws Exception {
        SysUser store = newStoreUser();
        StoreAccount account = account(store);
        String token = token(store.getUsername(), PASSWORD);
        // Every call in this test is refused at some point: the host answers with a failing code,
        // the amount is too large, or the store is not the user's own.
        answer("90000000", null);
        call(json(post("/pc/store/cashOut"), "{\"storeId\":" + store.getStoreId() + ",\"amount\":\"10\"}"), token)
                .andExpect(jsonPath("$.message").value("余额支付接口返回状态码：90000000，提现失败！"));
        // 80.01 is one cent over the 80.00 available, so it must be refused before any payment is
        // tried.
        call(json(post("/pc/store/cashOut"), "{\"storeId\":" + store.getStoreId() + ",\"amount\":\"80.01\"}"), token)
                .andExpect(jsonPath("$.message").value("提现金额不能大于账户可用余额！"));
        call(json(post("/pc/store/cashOut"), "{\"storeId\":" + (store.getStoreId() + 1) + ",\"amount\":\"10\"}"), token)
                .andExpect(jsonPath("$.code").value(403));
        // None of the three refusals may touch the account: available stays 80.00 and no record
        // exists.
        assertThat(storeAccountMapper.selectById(account.getId()).getAvailableBalance()).isEqualByComparingTo("80.00");
        assertThat(cashOutRecordMapper.selectCount(new LambdaQueryWrapper<CashOutRecord>().eq(CashOutRecord::getStoreId, store.getStoreId()))).isZero();
    }

    @Test
    void accountDataIsKeptWhenEveryImageIsGiven() throws Exception {
        String token = token(newStoreUser().getUsername(), PASSWORD);
        JSONObject vo = new JSONObject();
        // Each of the 22 text fields gets its own name plus a nanoTime suffix, so acctNo and
        // bankCardNo are unique on every run and can be looked up afterwards.
        for (String field : List.of("acctNo", "userType", "userName", "legalCertType", "userCardNo", "userCardStartDate", "userCardEndDate",
                "acctNm", "acctType", "bankCardNo", "acctBankNo", "accZbankNo", "accZbankNm", "accZbankCode", "licNo", "licStartDate",
                "licEndDate", "businessAdressCode", "businessAdress", "regAddressCode", "regAddress", "businessMcc")) {
            vo.put(field, field + "-" + System.nanoTime());
        }
        vo.put("images", Map.of("idCardFront", "a.png", "idCardBack", "b.png", "personWithIdCard", "c.png", "bankCard", "d.png", "license", "e.png"));
        // Five of the six images are given, so the request must name the missing one and store
        // nothing under that acctNo.
        call(json(post("/pc/store/addAccountData"), vo.toString()), token).andExpect(jsonPath("$.message").value("缺少图片：openAccountLicenses"));
        assertThat(xunfuAccountMapper.selectById(vo.getString("acctNo"))).isNull();

        vo.getJSONObject("images").put("openAccountLicenses", "f.png");
        // Once the sixth image is added, the same data is accepted and saved with its bank card
        // number.
        call(json(post("/pc/store/addAccountData"), vo.toString()), token).andExpect(jsonPath("$.code").value(200));
        assertThat(xunfuAccountMapper.selectById(vo.getString("acctNo")).getBankCardNo()).isEqualTo(vo.getString("bankCardNo"));
    }

    /**
     * Writes hf-{storeId} as the store's huifu id and inserts an account where 20.00 of the 100.00
     * balance is not available, so tests can tell balance and availableBalance apart.
     */
    private StoreAccount account(SysUser store) {
        JkStore jkStore = storeService.getById(store.getStoreId());
        jkStore.setHuifuId("hf-" + store.getStoreId());
        storeService.updateById(jkStore);
        StoreAccount account = new StoreAccount();
        account.setStoreId(store.getStoreId());
        account.setBalance(new BigDecimal("100.00"));
        account.setAvailableBalance(new BigDecimal("80.00"));
        storeAccountMapper.insert(account);
        return account;
    }
}
