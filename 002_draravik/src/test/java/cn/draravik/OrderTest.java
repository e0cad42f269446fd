/*
 * Seeds app users, products, combos, orders, order items and reviews directly through services and
 * mappers. It then drives the admin and store order endpoints over HTTP. It checks the listing
 * filters, the order details, the statistics, refund refusal and the status edits: ship
 * (optionType 1) for product orders and verify (optionType 2) for combo orders. Counts that other
 * data could change are read as a before and after difference. Store endpoints must show and
 * change only orders of the caller's own store.
 */
package cn.draravik;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.OrderReview;
import cn.draravik.entity.po.SysUser;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.OrderReviewMapper;
import cn.draravik.service.ComboService;
import cn.draravik.service.ProductService;
import cn.draravik.service.SysOrderService;

import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Orders (admin) and store orders, then the status edits they rest on.
 */
class OrderTest extends AdminTestBase {

    @Resource
    SysOrderService orderService;

    @Resource
    ProductService productService;

    @Resource
    ComboService comboService;

    @Resource
    MobileAppUserMapper appUserMapper;

    @Resource
    MobileOrderItemMapper itemMapper;

    @Resource
    OrderReviewMapper reviewMapper;

    /**
     * A product order gets delivery way 配送 (shipping) and a combo-only order gets 自提 (pickup), and
     * the delivery totals count orders by these values. Every order costs 10 and gets a unique id.
     */
    private MobileOrder order(Integer storeId, Integer userId, JkProduct product, Combo combo, String status, int afterSale) {
        MobileOrder order = new MobileOrder();
        order.setOrderId(uniqueName());
        order.setMobileUserId(userId);
        order.setStoreId(storeId);
        order.setProductId(product == null ? null : product.getProductId());
        order.setComboId(combo == null ? null : combo.getComboId());
        order.setTotalPrice(BigDecimal.TEN);
        order.setStatus(status);
        order.setAfterSaleStatus(afterSale);
        order.setDeliveryWay(product == null ? "自提" : "配送");
        order.setCreateTime(LocalDateTime.now());
        orderService.save(order);
        return order;
    }

    private JkProduct product() {
        JkProduct product = new JkProduct();
        product.setProductName(uniqueName());
        product.setProductImage("p.png");
        product.setProductPrice(new BigDecimal("9.90"));
        productService.save(product);
        return product;
    }

    /**
     * A combo has no order items of its own, so the tests that use one check that its name stands
     * in for a product name.
     */
    private Combo combo() {
        Combo combo = new Combo();
        combo.setComboName(uniqueName());
        combo.setImage("c.png");
        combo.setComboPrice(BigDecimal.ONE);
        comboService.save(combo);
        return combo;
    }

    @Test
    void adminListsDetailsCountsRefusesAndReadsReviews() throws Exception {
        String admin = token("admin", "admin123");
        MobileAppUser user = new MobileAppUser();
        // The phone number is made unique so that a keyword search on it matches only the orders
        // created here.
        user.setPhoneNumber("136" + uniqueName().substring(1));
        appUserMapper.insert(user);
        JkProduct product = product();
        Combo combo = combo();
        Integer storeId = newStoreUser().getStoreId();
        // The count is read before the three orders are inserted, so the statistic checked later
        // must rise by exactly 3.
        long all = orderService.count();
        MobileOrder shop = order(null, user.getId(), product, null, "paid", 0);
        MobileOrder visit = order(storeId, user.getId(), null, combo, "unverified", 0);
        MobileOrder refund = order(storeId, user.getId(), product, null, "request_refund", 1);
        // Only the product order gets an item row. The combo order's detail must still show a name
        // without one.
        MobileOrderItem item = new MobileOrderItem();
        item.setMobileOrderId(shop.getOrderId());
        item.setProductId(product.getProductId());
        itemMapper.insert(item);

        // The keyword matches all three orders through the orderer's phone. Each status is shown
        // as its Chinese label, and the combo order's productName is filled from the combo.
        call(json(post("/pc/admin/orders"), "{\"queryBody\":{\"keyword\":\"" + user.getPhoneNumber() + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.records[*].chineseOrderStatus").value(containsInAnyOrder("已支付", "待核销", "申请退款")))
                .andExpect(jsonPath("$.data.records[?(@.orderId == '" + visit.getOrderId() + "')].productName").value(combo.getComboName()))
                .andExpect(jsonPath("$.data.records[0].ordererPhone").value(user.getPhoneNumber()));
        // The store, status and start-time filters together leave only the unverified visit order,
        // so the total is 1.
        call(json(post("/pc/admin/orders"), "{\"queryBody\":{\"storeId\":" + storeId + ",\"status\":\"unverified\",\"searchStartTime\":\"2020-01-01 00:00:00\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1));
        // Only the refund order has a non-zero after-sale status, so it is the single after-sales
        // record.
        call(json(post("/pc/admin/afterSales"), "{\"queryBody\":{\"keyword\":\"" + user.getPhoneNumber() + "\"}}"), admin)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].orderId").value(refund.getOrderId()));

        call(get("/pc/admin/orderDetail").param("orderId", shop.getOrderId()), admin)
                .andExpect(jsonPath("$.data.orderItemVOS[0].productName").value(product.getProductName()))
                .andExpect(jsonPath("$.data.mobileAppUser.phoneNumber").value(user.getPhoneNumber()));
        call(get("/pc/admin/orderDetail").param("orderId", visit.getOrderId()), admin)
                .andExpect(jsonPath("$.data.orderItemVOS[0].productName").value(combo.getComboName()));

        String stats = call(get("/pc/admin/getOrderStatistics"), admin).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // A is read as a Number because JsonPath may return an Integer or a Long. All+3 holds only
        // if nothing else inserts orders while this test runs.
        assertThat(((Number) JsonPath.read(stats, "$.data.A")).longValue()).isEqualTo(all + 3);
        call(get("/pc/admin/getDeliveryTotal"), admin).andExpect(jsonPath("$.data['配送']").isNumber());

        // A refusal sets the after-sale status to 4 and stores the reason, and the reason is then
        // visible when after-sales are filtered by 4.
        call(json(post("/pc/admin/refundRefusal"), "{\"orderId\":\"" + refund.getOrderId() + "\",\"rejectReason\":\"used\"}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(orderService.getById(refund.getOrderId()).getAfterSaleStatus()).isEqualTo(4);
        call(json(post("/pc/admin/afterSales"), "{\"queryBody\":{\"afterSaleStatus\":4,\"keyword\":\"" + user.getPhoneNumber() + "\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].rejectReason").value("used"));

        OrderReview review = new OrderReview();
        review.setOrderId(shop.getOrderId());
        // The insert fills in the review's generated id, which the endpoint must return for this
        // order.
        reviewMapper.insert(review);
        call(get("/pc/admin/getOrderReview").param("orderId", shop.getOrderId()), admin)
                .andExpect(jsonPath("$.data[0].id").value(review.getId()));
    }

    @Test
    void deliveryTotalsCountOnlyOrdersStillToShipOrVerify() throws Exception {
        String admin = token("admin", "admin123");
        // The totals are read first and compared as differences, because other tests leave orders
        // behind.
        String before = call(get("/pc/admin/getDeliveryTotal"), admin).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        order(null, null, product(), null, "shipped", 0);
        order(null, null, null, combo(), "verified", 0);
        order(null, null, product(), null, "paid", 0);
        // Of the three new orders, only the paid product order adds 1 to 配送. The shipped one adds
        // nothing, and the verified combo order leaves 核销 unchanged.
        call(get("/pc/admin/getDeliveryTotal"), admin)
                .andExpect(jsonPath("$.data['配送']").value(((Number) JsonPath.read(before, "$.data['配送']")).intValue() + 1))
                .andExpect(jsonPath("$.data['核销']").value(((Number) JsonPath.read(before, "$.data['核销']")).intValue()));
    }

    @Test
    void shippingNeedsPaidProductOrderAndVerifyingAPaidComboOrder() throws Exception {
        String admin = token("admin", "admin123");
        MobileOrder productOrder = order(null, null, product(), null, "paid", 0);
        MobileOrder comboOrder = order(null, null, null, combo(), "unverified", 0);
        String edit = "/pc/admin/editOrder";
        // The refusals run before the successful edits. Shipping the combo order and verifying the
        // product order both fail because of the order's type, so their messages name the type
        // rather than a later status.
        call(post(edit).param("orderId", comboOrder.getOrderId()).param("optionType", "1"), admin)
                .andExpect(jsonPath("$.message").value("待核销状态订单不支持发货"));
        call(post(edit).param("orderId", productOrder.getOrderId()).param("optionType", "2"), admin)
                .andExpect(jsonPath("$.message").value("该订单商品为实体商品，不支持核销"));
        call(post(edit).param("orderId", productOrder.getOrderId()).param("optionType", "1"), admin).andExpect(jsonPath("$.code").value(200));
        call(post(edit).param("orderId", comboOrder.getOrderId()).param("optionType", "2"), admin).andExpect(jsonPath("$.code").value(200));
        assertThat(orderService.getById(productOrder.getOrderId()).getStatus()).isEqualTo("shipped");
        assertThat(orderService.getById(comboOrder.getOrderId()).getStatus()).isEqualTo("verified");
        // A second ship on the same order is refused because its status is now shipped, so an edit
        // cannot be repeated.
        call(post(edit).param("orderId", productOrder.getOrderId()).param("optionType", "1"), admin)
                .andExpect(jsonPath("$.message").value("已发货状态订单不支持发货"));
        // An id with no row is reported as not existing rather than failing on a null order.
        call(post(edit).param("orderId", "none").param("optionType", "1"), admin)
                .andExpect(jsonPath("$.message").value("该订单不存在"));
    }

    @Test
    void storeSeesAndEditsOnlyItsOwnOrders() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        MobileOrder own = order(store.getStoreId(), null, product(), null, "paid", 0);
        MobileOrder ownRefund = order(store.getStoreId(), null, null, combo(), "request_refund", 2);
        // The other store's order has after-sale status 1, so it would also fail the status-2
        // filter. The total of 2 and the not-found for it come from the store scope alone.
        MobileOrder other = order(newStoreUser().getStoreId(), null, product(), null, "paid", 1);

        call(json(post("/pc/store/orderPage"), "{}"), token)
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[*].orderId").value(containsInAnyOrder(own.getOrderId(), ownRefund.getOrderId())));
        call(json(post("/pc/store/afterSales"), "{\"queryBody\":{\"afterSaleStatus\":2}}"), token)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].orderId").value(ownRefund.getOrderId()));
        // Only the caller's paid product order is still to ship. Its combo order is a refund
        // request, so 核销 is 0.
        call(get("/pc/store/getDeliveryTotal"), token)
                .andExpect(jsonPath("$.data['配送']").value(1))
                .andExpect(jsonPath("$.data['核销']").value(0));

        call(post("/pc/store/editOrder").param("orderId", own.getOrderId()).param("optionType", "1"), token)
                .andExpect(jsonPath("$.code").value(200));
        assertThat(orderService.getById(own.getOrderId()).getStatus()).isEqualTo("shipped");
        call(get("/pc/store/getDeliveryTotal"), token).andExpect(jsonPath("$.data['配送']").value(0));
        // An order of another store is refused with 非法请求 for both shipping and refund refusal, and
        // its status stays paid.
        call(post("/pc/store/editOrder").param("orderId", other.getOrderId()).param("optionType", "1"), token)
                .andExpect(jsonPath("$.message").value("非法请求"));
        call(json(post("/pc/store/refundRefusal"), "{\"orderId\":\"" + other.getOrderId() + "\"}"), token)
                .andExpect(jsonPath("$.message").value("非法请求"));
        // The store's own refund request can be refused, which moves its after-sale status to 4
        // just as the admin refusal does.
        call(json(post("/pc/store/refundRefusal"), "{\"orderId\":\"" + ownRefund.getOrderId() + "\",\"rejectReason\":\"no\"}"), token)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(orderService.getById(ownRefund.getOrderId()).getAfterSaleStatus()).isEqualTo(4);
        assertThat(orderService.getById(other.getOrderId()).getStatus()).isEqualTo("paid");
    }
}
