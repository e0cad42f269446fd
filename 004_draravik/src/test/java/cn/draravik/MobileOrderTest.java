/*
 * Seeds orders straight through the mappers for a signed-in user and checks the mobile order and
 * after-sale endpoints: counts per status group, paged lists filtered by status, one order's
 * detail with its product, store and items, refund application, review and deletion. Each endpoint
 * that takes an order id is also called by a second user to check that only the owner gets
 * through. Fields the endpoints change, such as status and refund reason, are checked through the
 * mappers afterwards.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.OrderReview;
import cn.draravik.mapper.ComboMapper;
import cn.draravik.mapper.JkProductMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.OrderReviewMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * My orders counted and listed by status, one order with its items, after-sale, review, removal.
 */
class MobileOrderTest extends MobileTestBase {

    @Resource
    MobileOrderMapper orderMapper;
    @Resource
    MobileOrderItemMapper itemMapper;
    @Resource
    JkProductMapper productMapper;
    @Resource
    ComboMapper comboMapper;
    @Resource
    MobileStoreMapper mobileStoreMapper;
    @Resource
    OrderReviewMapper reviewMapper;

    @Test
    void countsAndListsByStatus() {
        String token = signIn();
        Integer userId = userId(token);
        // Eight orders, one per status, with afterSaleStatus set only on the two refund orders.
        order(userId, "unpaid", 0);
        order(userId, "not_shipped", 0);
        MobileOrder shipped = order(userId, "shipped", 0);
        MobileOrder unverified = order(userId, "unverified", 0);
        order(userId, "received", 0);
        order(userId, "verified", 0);
        MobileOrder refunding = order(userId, "request_refund", 1);
        MobileOrder refunded = order(userId, "refunded", 5);

        JSONObject sums = get("/mobileApp/order/getSortSum", token).getJSONObject("data");
        // Comparing whole objects means no other group may appear. Shipped and unverified share
        // one group, received and verified another, and only one of the two refund orders is
        // counted, so that figure does not follow status alone.
        assertThat(sums).isEqualTo(JSONObject.of("待付款", 1, "待发货", 1, "待收货/使用", 2, "待评价", 2, "退款", 1));

        String list = "/mobileApp/order/getPersonOrders?currentPage=1&pageSize=20";
        assertThat(orderIds(get(list, token))).hasSize(8);
        // orderStatus takes a comma list; refund_refusal has no order here and changes nothing.
        assertThat(orderIds(get(list + "&orderStatus=shipped,unverified", token)))
                .containsExactlyInAnyOrder(shipped.getOrderId(), unverified.getOrderId());
        assertThat(orderIds(get(list + "&orderStatus=request_refund,refunded,refund_refusal", token)))
                .containsExactlyInAnyOrder(refunding.getOrderId(), refunded.getOrderId());
        // A fresh user sees none of these orders.
        assertThat(orderIds(get(list, signIn()))).isEmpty();
    }

    /**
     * Collects the orderId of each record on the returned page.
     */
    private static List<String> orderIds(JSONObject page) {
        JSONArray records = page.getJSONObject("data").getJSONArray("records");
        return records.stream().map(r -> ((JSONObject) r).getString("orderId")).collect(Collectors.toList());
    }

    @Test
    void oneOrderAfterSaleReviewAndRemoval() {
        String token = signIn();
        String other = signIn();
        JkProduct product = new JkProduct();
        product.setProductName(unique());
        saved(productMapper, product);
        Combo combo = new Combo();
        combo.setComboName(unique());
        saved(comboMapper, combo);
        JkStore store = new JkStore();
        store.setStoreName(unique());
        saved(mobileStoreMapper, store);
        MobileOrder order = order(userId(token), "received", 0);
        // Product and store ids are set after the first save, so they reach the row through
        // updateById.
        order.setProductId(product.getProductId());
        order.setStoreId(store.getId());
        orderMapper.updateById(order);
        MobileOrderItem item = new MobileOrderItem();
        // The item links to the order and to a combo, whose name the detail shows as the item's
        // productName.
        item.setMobileOrderId(order.getOrderId());
        item.setComboId(combo.getComboId());
        saved(itemMapper, item);

        JSONObject detail = get("/mobileApp/order/getSelfOneOrder?orderId=" + order.getOrderId(), token).getJSONObject("data");
        assertThat(detail.getString("productName")).isEqualTo(product.getProductName());
        assertThat(detail.getJSONObject("jkStore").getString("storeName")).isEqualTo(store.getStoreName());
        assertThat(detail.getJSONArray("orderItemVOS").getJSONObject(0).getString("productName")).isEqualTo(combo.getComboName());
        // Another user asking for this order gets code 401 rather than data.
        assertThat(get("/mobileApp/order/getSelfOneOrder?orderId=" + order.getOrderId(), other).getInteger("code")).isEqualTo(401);
        JSONObject listed = get("/mobileApp/order/getPersonOrders?currentPage=1&pageSize=5", token)
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertThat(listed.getString("productName")).isEqualTo(product.getProductName());
        assertThat(get("/mobileApp/order/getOrderById?orderId=" + order.getOrderId(), token).getJSONObject("data").getInteger("mobileUserId"))
                .isEqualTo(order.getMobileUserId());
        assertThat(get("/mobileApp/order/getOrderById?orderId=" + order.getOrderId(), other).getInteger("code")).isEqualTo(401);

        Map<String, Object> refund = Map.of("orderId", order.getOrderId(), "refundReason", "不合适", "afterSaleStatus", 2);
        assertThat(post("/mobileApp/user/applyRefund", other, refund).getString("message")).isEqualTo("无权访问");
        assertThat(post("/mobileApp/user/applyRefund", token, refund).getBoolean("data")).isTrue();
        // This second call replaces the reason sent with the refund request.
        post("/mobileApp/user/refundReason?orderId=" + order.getOrderId() + "&reason=尺寸不对", token, null);
        MobileOrder applied = orderMapper.selectById(order.getOrderId());
        assertThat(applied.getStatus()).isEqualTo("request_refund");
        assertThat(applied.getAfterSaleStatus()).isEqualTo(2);
        assertThat(applied.getRefundReason()).isEqualTo("尺寸不对");
        // Applying moves the order to request_refund, keeps afterSaleStatus 2 from the request and
        // stamps the apply time.
        assertThat(applied.getApplyRefundTime()).isNotNull();

        // An empty body is refused for the missing orderId.
        assertThat(post("/mobileApp/order/comment", token, Map.of()).getString("message")).isEqualTo("orderId cannot be null");
        assertThat(post("/mobileApp/order/comment", other, Map.of("orderId", order.getOrderId())).getInteger("code")).isEqualTo(401);
        // The refused comment left the status unchanged.
        assertThat(orderMapper.selectById(order.getOrderId()).getStatus()).isEqualTo("request_refund");
        assertThat(post("/mobileApp/order/comment", token, Map.of("orderId", order.getOrderId())).getInteger("code")).isEqualTo(200);
        // Commenting turns even a request_refund order into commented and writes exactly one
        // review row, which is deleted here.
        assertThat(orderMapper.selectById(order.getOrderId()).getStatus()).isEqualTo("commented");
        assertThat(reviewMapper.delete(new LambdaQueryWrapper<OrderReview>().eq(OrderReview::getOrderId, order.getOrderId()))).isEqualTo(1);

        String remove = "/mobileApp/order/deleteInvalidOrder?orderId=" + order.getOrderId();
        // Only the owner may delete; after the owner's delete the row is gone.
        assertThat(post(remove, other, null).getString("message")).isEqualTo("您无权限删除");
        assertThat(post(remove, token, null).getInteger("code")).isEqualTo(200);
        assertThat(orderMapper.selectById(order.getOrderId())).isNull();
    }

    /**
     * Saves an order with a unique string id, the given status and after-sale state, and a
     * creation time of now.
     */
    private MobileOrder order(Integer userId, String status, int afterSaleStatus) {
        MobileOrder order = new MobileOrder();
        order.setOrderId(unique());
        order.setMobileUserId(userId);
        order.setStatus(status);
        order.setAfterSaleStatus(afterSaleStatus);
        order.setCreateTime(java.time.LocalDateTime.now());
        return saved(orderMapper, order);
    }
}
