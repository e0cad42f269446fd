package cn.draravik;

import cn.draravik.entity.po.MobileOrder;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * agreeRefund: the admin refunds an order through HuiFu's refund API, then its failure,
 * pending and repeat answers.
 */
class AdminRefundTest extends HuiFuTestBase {

    @Test
    void adminRefundsAPaidOrderThroughHuiFu() throws Exception {
        String admin = token("admin", "admin123");
        MobileOrder order = paidOrder(null);
        answer("00000000", "S");
        refund(order, "WECHAT_MP", admin).andExpect(jsonPath("$.code").value(200));
        assertThat(requestData().getString("org_req_seq_id")).isEqualTo(order.getOutTradeNo());
        assertThat(requestData().getString("ord_amt")).isEqualTo("25.50");
        MobileOrder refunded = sysOrderService.getById(order.getOrderId());
        assertThat(refunded.getStatus()).isEqualTo("refunded");
        assertThat(refunded.getAfterSaleStatus()).isEqualTo(3);
        assertThat(refunded.getRefundReqSeqId()).isEqualTo(requestData().getString("req_seq_id"));
    }

    @Test
    void failedPendingRepeatedAndUnknownRefundsAreReported() throws Exception {
        String admin = token("admin", "admin123");
        MobileOrder order = paidOrder(null);
        answer("00000000", "F");
        refund(order, "WECHAT_MP", admin).andExpect(jsonPath("$.message").value("退款失败！"));
        answer("90000000", null);
        refund(order, "WECHAT_MP", admin).andExpect(jsonPath("$.message").value("退款失败！"));
        assertThat(sysOrderService.getById(order.getOrderId()).getRefundReqSeqId()).isNull();

        answer("00000000", "P");
        refund(order, "WECHAT_MP", admin).andExpect(jsonPath("$.message").value("退款处理中..."));
        MobileOrder pending = sysOrderService.getById(order.getOrderId());
        assertThat(pending.getStatus()).isEqualTo("paid");
        assertThat(pending.getRefundReqSeqId()).isEqualTo(requestData().getString("req_seq_id"));

        pending.setStatus("refunded");
        sysOrderService.updateById(pending);
        refund(order, "APP", admin).andExpect(jsonPath("$.message").value("该订单已退款!"));
        refund(order, "H5", admin).andExpect(jsonPath("$.message").value("未知的平台类型"));
    }

    private ResultActions refund(MobileOrder order, String platform, String token) throws Exception {
        return call(post("/pc/admin/agreeRefund").param("orderId", order.getOrderId()).param("platformType", platform), token);
    }
}
