/*
 * Admin REST endpoints under /pc/admin for mobile orders. The order list and the after-sale list
 * hand the paged request to SysOrderService. The other endpoints read and write order rows
 * directly through the service's getById, updateById and base mapper. editOrder moves a paid order
 * forward: orders with a productId can be shipped, and orders with a comboId can be verified. The
 * detail view is built from the order, then its combo or its item rows enriched with product data,
 * then the buyer record.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.OrderReview;
import cn.draravik.entity.vo.MobileOrderDetailVO;
import cn.draravik.entity.vo.MobileOrderItemVO;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.OrderReqVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.enums.OrderAfterSaleStatus;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.PlatformType;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.OrderReviewMapper;
import cn.draravik.service.ComboService;
import cn.draravik.service.ProductService;
import cn.draravik.service.SysOrderService;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.SecurityUtils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/admin")
public class AdminOrderController {

    @Resource
    private SysOrderService sysOrderService;

    @Resource
    private ComboService comboService;

    @Resource
    private MobileOrderItemMapper mobileOrderItemMapper;

    @Resource
    private ProductService productService;

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    @Resource
    private OrderReviewMapper reviewMapper;

    /**
     * 查询商家订单列表
     *
     * @param uniPage
     * @return
     */
    @PostMapping("/orders")
    public Page<MobileOrderVO> orders(@RequestBody UniPage<OrderReqVO> uniPage) {
        return sysOrderService.orderList(uniPage);
    }


    /**
     * 订单操作（发货，核销）
     *
     * @return
     */
    @PostMapping("/editOrder")
    @Transactional(rollbackFor = Exception.class)
    public ResultData editOrder(@RequestParam("orderId") String orderId,
            @RequestParam("optionType") Integer optionType) {
        // Runs in one transaction that rolls back on any exception. An optionType other than 1 or
        // 2 matches neither branch, so the order is left unchanged and success is still returned.
        MobileOrder wxOrder = sysOrderService.getById(orderId);
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException("该订单不存在");
        }

        // 发货
        if (optionType == 1) {
            // Only status paid can ship. The error text maps the stored status through
            // OrderStatus.valueOf, which throws IllegalArgumentException if the stored string is
            // not an enum constant name.
            if (!OrderStatus.paid.name().equals(wxOrder.getStatus())) {
                throw new ServiceException(
                        String.format("%s状态订单不支持发货",
                                OrderStatus.valueOf(wxOrder.getStatus()).getValue()));
            }
            // A null productId marks a non-physical order, which cannot be shipped.
            if (wxOrder.getProductId() == null) {
                throw new ServiceException("该订单商品为非实体商品，不支持发货");
            }
            wxOrder.setStatus(OrderStatus.shipped.name());
            sysOrderService.updateById(wxOrder);
        }

        // 核销
        if (optionType == 2) {
            // Verification accepts two starting states, paid and unverified, and both end in
            // verified. getDeliveryTotal counts the same pair as awaiting verification.
            if (!OrderStatus.paid.name().equals(wxOrder.getStatus())
                    && !OrderStatus.unverified.name().equals(wxOrder.getStatus())) {
                throw new ServiceException(
                        String.format("%s状态订单不支持核销",
                                OrderStatus.valueOf(wxOrder.getStatus()).getValue()));
            }
            // Only combo orders can be verified, so the two operations split orders by which of
            // productId and comboId is set.
            if (wxOrder.getComboId() == null) {
                throw new ServiceException("该订单商品为实体商品，不支持核销");
            }

            wxOrder.setStatus(OrderStatus.verified.name());
            sysOrderService.updateById(wxOrder);
        }

        return ResultData.success();
    }

    /**
     * 查询分总订单
     *
     * @return
     */
    @GetMapping("/getOrderStatistics")
    public Map<String, Long> getOrderStatistics() {
        // Loads every order row with no condition and counts in memory. A is the total, P the
        // orders without a storeId and S those with one, so A always equals P plus S. For example,
        // 10 orders of which 3 have no storeId give A=10, P=3, S=7.
        List<MobileOrder> wxOrders = sysOrderService.getBaseMapper().selectList(null);

        Map<String, Long> map = new HashMap<>();
        map.put("A", (long) wxOrders.size());

        long noStoreCount = wxOrders.stream().filter(order -> order.getStoreId() == null).count();
        map.put("P", noStoreCount);

        long storeCount = wxOrders.stream().filter(order -> order.getStoreId() != null).count();
        map.put("S", storeCount);

        return map;
    }

    /**
     * 查询订单详情
     *
     * @return
     */
    @GetMapping("/orderDetail")
    public MobileOrderDetailVO detail(@RequestParam("orderId") String orderId) {
        MobileOrderDetailVO vo = new MobileOrderDetailVO();
        MobileOrder wxOrder = sysOrderService.getById(orderId);
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException("该订单不存在");
        }
        // Fields with matching names are copied from the entity; the item list and the buyer are
        // filled in below.
        BeanUtils.copyProperties(wxOrder, vo);
        if (vo.getComboId() != null) {
            // 套餐订单
            List<MobileOrderItemVO> list = new ArrayList<>();
            // Combo orders get a single display item built from the combo's image, name and price.
            // If no combo matches, getById returns null and the next line throws
            // NullPointerException.
            Combo combo = comboService.getById(vo.getComboId());
            MobileOrderItemVO product = new MobileOrderItemVO();
            product.setImage(combo.getImage());
            product.setProductName(combo.getComboName());
            product.setSingleProductPrice(combo.getComboPrice());
            list.add(product);
            vo.setOrderItemVOS(list);
        } else {
            // 单品订单
            List<MobileOrderItem> wxOrderItems =
                    mobileOrderItemMapper.selectList(
                            new LambdaQueryWrapper<MobileOrderItem>()
                                    .eq(MobileOrderItem::getMobileOrderId, vo.getOrderId()));

            // Each copied item that has a productId takes its name, image and unit price from the
            // product record at query time. Items without a productId keep their copied values.
            // When there are no item rows, the item list is not set here.
            if (CollectionUtils.isNotEmpty(wxOrderItems)) {
                Collection<MobileOrderItemVO> itemVOS =
                        BeanCopyUtils.copyArrays(wxOrderItems, MobileOrderItemVO::new);
                for (MobileOrderItemVO itemVO : itemVOS) {
                    if (itemVO.getProductId() == null) continue;
                    JkProduct jkProduct = productService.getById(itemVO.getProductId());
                    itemVO.setProductName(jkProduct.getProductName());
                    itemVO.setImage(jkProduct.getProductImage());
                    itemVO.setSingleProductPrice(jkProduct.getProductPrice());
                }
                vo.setOrderItemVOS((List<MobileOrderItemVO>) itemVOS);
            }
        }

        // The buyer is looked up by mobileUserId and attached whole; if no user matches, the field
        // is null.
        MobileAppUser one = mobileAppUserMapper.selectById(vo.getMobileUserId());
        vo.setMobileAppUser(one);

        return vo;
    }

    /**
     * 同意退款
     */
    @PostMapping("/agreeRefund")
    public ResultData refund(@RequestParam("orderId") String orderId,
            @RequestParam("platformType") String platformType) {
        // Only the WECHAT_MP and APP enum names pass; any other value, including null, is rejected
        // before the service is called.
        if (!(PlatformType.WECHAT_MP.name().equals(platformType)
                || PlatformType.APP.name().equals(platformType))) {
            throw new ServiceException("未知的平台类型");
        }
        return sysOrderService.agreeRefund(orderId, platformType);
    }

    /**
     * 售后订单列表
     *
     * @return
     */
    @PostMapping("/afterSales")
    public Page<MobileOrderVO> afterSales(@RequestBody UniPage<OrderReqVO> uniPage) {
        return sysOrderService.afterSale(uniPage);
    }

    /**
     * 查询待配送和待核销总数
     *
     * @return
     */
    @GetMapping("/getDeliveryTotal")
    public Map<String, Long> getDeliveryTotal() {
        SecurityUtils.getSysUser();
        Map<String, Long> map = new HashMap<>();
        // Counts orders awaiting delivery: delivery way 配送, afterSaleStatus 0 and status paid. The
        // map keys are the Chinese labels themselves.
        Long deliveryCount = sysOrderService.getBaseMapper().selectCount(
                new LambdaQueryWrapper<MobileOrder>()
                        .eq(MobileOrder::getDeliveryWay, "配送").eq(MobileOrder::getAfterSaleStatus, 0)
                        .eq(MobileOrder::getStatus, OrderStatus.paid.name()));
        map.put("配送", deliveryCount);

        // Pickup orders (自提) awaiting verification include both paid and unverified, which are the
        // states editOrder accepts for verification.
        Long pickupCount = sysOrderService.getBaseMapper().selectCount(
                new LambdaQueryWrapper<MobileOrder>()
                        .eq(MobileOrder::getDeliveryWay, "自提").eq(MobileOrder::getAfterSaleStatus, 0)
                        .in(MobileOrder::getStatus, OrderStatus.paid.name(), OrderStatus.unverified.name()));
        map.put("核销", pickupCount);

        return map;
    }

    /**
     * 退款拒绝
     */
    @PostMapping("/refundRefusal")
    public boolean refundRefusal(@RequestBody MobileOrder order) {
        // The order is reloaded by id, so only orderId and rejectReason are used from the request
        // body. The after-sale status becomes the REJECT_TUI_KUAN key, and the update result is
        // returned.
        MobileOrder wxOrder = sysOrderService.getById(order.getOrderId());
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException("无此订单");
        }
        wxOrder.setRejectReason(order.getRejectReason());
        wxOrder.setAfterSaleStatus(OrderAfterSaleStatus.REJECT_TUI_KUAN.getKey());
        return sysOrderService.updateById(wxOrder);
    }

    /**
     * 查询订单评论
     *
     * @return
     */
    @GetMapping("/getOrderReview")
    public List<OrderReview> getOrderReview(@RequestParam("orderId") String orderId) {
        // Returns all reviews for the order id; an unknown id gives an empty list.
        return reviewMapper.selectList(new LambdaQueryWrapper<OrderReview>().eq(OrderReview::getOrderId, orderId));
    }


    /**
     * App订单列表，直接返回请求中的分页对象
     *
     * @param uniPage
     * @return
     */
    @PostMapping("/appOrders")
    public Page<MobileOrderVO> appOrders(@RequestBody UniPage<OrderReqVO> uniPage) {
        return uniPage.getPage();
    }

}
