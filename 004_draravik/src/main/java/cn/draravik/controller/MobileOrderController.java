/*
 * Serves the mobile app's order endpoints for the logged-in user: single order lookup, per-tab
 * counts, deletion, a paged order list, a detail view and posting a review. Each handler resolves
 * the caller from the request through MobileAppSecurityUtil and ties the work to that user, either
 * by comparing the caller's id with the order's mobileUserId or by filtering the query on it. The
 * list and detail views start from a MobileOrder row, copy it into a view object, then fill
 * display names from the linked product, combo or course and from the order's item rows. Two
 * endpoints write: deletion removes one order row, and the review endpoint inserts a review and
 * marks the order commented inside one transaction.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Course;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.OrderReview;
import cn.draravik.entity.vo.MobileOrderDetailVO;
import cn.draravik.entity.vo.MobileOrderItemVO;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.enums.OrderAfterSaleStatus;
import cn.draravik.enums.OrderStatus;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.ComboMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.OrderReviewMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.service.ProductService;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.MobileAppSecurityUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/order")
public class MobileOrderController {
    @Resource
    private MobileOrderMapper mobileOrderMapper;

    @Resource
    private MobileOrderItemMapper mobileOrderItemMapper;

    /**
     * Products are read through the service layer, while every other lookup in this class goes
     * straight to a mapper.
     */
    @Resource
    private ProductService productService;

    @Resource
    private ComboMapper comboMapper;

    @Resource
    private MobileStoreMapper mobileStoreMapper;

    @Resource
    private PhysioMapper physioMapper;

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;

    @Resource
    private CourseMapper courseMapper;

    @Resource
    private OrderReviewMapper reviewMapper;

    /**
     * Returns the raw order row. The ownership check runs only when an order was found, so an
     * unknown id yields success with null data. An existing order with no caller, or one owned by
     * someone else, throws 401.
     */
    @GetMapping("/getOrderById")
    public ResultData<MobileOrder> getOrderById(@RequestParam("orderId") String orderId, HttpServletRequest request) {
        MobileOrder order = mobileOrderMapper.selectById(orderId);
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.nonNull(order) && (Objects.isNull(currentUser) || !currentUser.getId().equals(order.getMobileUserId()))) {
            throw new ServiceException(401, "无权限访问");
        }
        return ResultData.success(order);
    }

    /**
     * Builds the tab badge counts for the current user from one query over all of that user's
     * orders, counted in memory.
     */
    @GetMapping("/getSortSum")
    public JSONObject getSum(HttpServletRequest request) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)) {
            throw new ServiceException(401, "无权访问");
        }
        JSONObject result = JSONObject.of();

        List<MobileOrder> list = mobileOrderMapper.selectList(new LambdaQueryWrapper<MobileOrder>().eq(MobileOrder::getMobileUserId, currentUser.getId()));
        // The four status counts below consider only orders with no after-sale activity, so an
        // order under after-sale is left out of them even if its status is, say, shipped.
        List<MobileOrder> noAfterSales = list.stream().filter(order -> order.getAfterSaleStatus().equals(OrderAfterSaleStatus.NO_AFTER_SALE.getKey())).collect(Collectors.toList());
        long unpaid = noAfterSales.stream().filter(order -> OrderStatus.unpaid.name().equals(order.getStatus())).count();
        result.put("待付款", unpaid);
        long daifahuo = noAfterSales.stream().filter(order -> OrderStatus.not_shipped.name().equals(order.getStatus())).count();
        result.put("待发货", daifahuo);
        // Shipped goods and unverified services share one bucket, and the next count likewise
        // merges received and verified orders.
        long daishouhuo = noAfterSales.stream().filter(order -> OrderStatus.shipped.name().equals(order.getStatus()) || OrderStatus.unverified.name().equals(order.getStatus())).count();
        result.put("待收货/使用", daishouhuo);
        long daipingjia = noAfterSales.stream().filter(order -> OrderStatus.received.name().equals(order.getStatus()) || OrderStatus.verified.name().equals(order.getStatus())).count();
        result.put("待评价", daipingjia);
        // after-sale statuses that are not counted as refunds
        ArrayList<Integer> notRefundStatuses = Lists.newArrayList(OrderAfterSaleStatus.NO_AFTER_SALE.getKey(), OrderAfterSaleStatus.TUI_KUAN_SUCCESS.getKey(),
                OrderAfterSaleStatus.TUI_HUO_TUI_KUAN_SUCCESS.getKey(), OrderAfterSaleStatus.AFTER_SALE_CLOSED.getKey());
        // The refund count runs over the full list, not noAfterSales: an order counts when its
        // after-sale status is outside the four listed keys. Example: three orders with
        // NO_AFTER_SALE, TUI_KUAN_SUCCESS and any unlisted key give a refund count of one.
        long tuikuan = list.stream().filter(order -> !notRefundStatuses.contains(order.getAfterSaleStatus())).count();
        result.put("退款", tuikuan);

        return result;
    }

    @PostMapping("/deleteInvalidOrder")
    public ResultData deleteInvalidOrder(@RequestParam("orderId") String orderId, HttpServletRequest request) {
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)) {
            throw new ServiceException(401, "无权访问");
        }
        // Matching on both order id and caller id makes this lookup the ownership check, so
        // another user's order and an unknown id end in the same refusal.
        MobileOrder one = mobileOrderMapper.selectOne(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getOrderId, orderId)
                .eq(MobileOrder::getMobileUserId, currentUser.getId()));
        if (Objects.isNull(one)) {
            throw new ServiceException("您无权限删除");
        }

        // Only the order row is removed by this method; its item rows are not touched here.
        mobileOrderMapper.deleteById(orderId);

        return ResultData.success();
    }


    /**
     * Pages the caller's orders, newest first, optionally filtered to a status tab or the refund
     * tab, and attaches display names and item views.
     */
    @GetMapping("/getPersonOrders")
    public Page<MobileOrderVO> getPersonOrders(HttpServletRequest request, UniPage uniPage, @RequestParam(value = "orderStatus", required = false) String orderStatus){
        boolean afterSale = false;
        // the refund tab filters by after-sale status instead of order status
        if ("request_refund,refunded,refund_refusal".equals(orderStatus)) {
            orderStatus = "";
            afterSale = true;

        }
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        // Without a caller this endpoint returns null, where the other endpoints throw.
        if(Objects.isNull(currentUser)){
            return null;
        }
        List<String> orderStatusList = null;
        // A comma list becomes several statuses for an IN clause, e.g. "unpaid,not_shipped" gives
        // two. A single value gives a one-element list, and a blank value leaves the list null so
        // the IN condition's guard skips it.
        if (StringUtils.isNotBlank(orderStatus) && orderStatus.contains(",")) {
            String[] split = orderStatus.split(",");
            orderStatusList = Arrays.asList(split);

        } else if (StringUtils.isNotBlank(orderStatus)) {
            orderStatusList = new ArrayList<>();
            orderStatusList.add(orderStatus);

        }
        Page<MobileOrder> page = new Page<>();
        page.setSize(uniPage.getPageSize().intValue());
        page.setCurrent(uniPage.getCurrentPage().intValue());
        // Each conditional clause applies only when its flag is true. A status tab also requires
        // no after-sale, the refund tab requires any after-sale status but none, and a blank
        // status outside the refund tab adds neither, returning all of the caller's orders.
        Page<MobileOrder> orderPage = mobileOrderMapper.selectPage(page, new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getMobileUserId, currentUser.getId())
                .in(CollectionUtils.isNotEmpty(orderStatusList), MobileOrder::getStatus, orderStatusList)
                .eq(!afterSale && StringUtils.isNotBlank(orderStatus),MobileOrder::getAfterSaleStatus,OrderAfterSaleStatus.NO_AFTER_SALE.getKey())
                .ne(afterSale,MobileOrder::getAfterSaleStatus,OrderAfterSaleStatus.NO_AFTER_SALE.getKey())
                .orderByDesc(MobileOrder::getCreateTime));
        List<MobileOrder> records = orderPage.getRecords();
        List<MobileOrderVO> vos = new ArrayList<>();
        for (MobileOrder order : records) {
            MobileOrderVO vo = new MobileOrderVO();
            BeanUtils.copyProperties(order,vo);
            // The three lookups run in order and each overwrites productName. When an order
            // carries more than one link, the course title wins over the combo name, which wins
            // over the product name. A link whose row is gone sets the name to null.
            if (order.getProductId() != null) {
                JkProduct jkProduct = productService.getById(order.getProductId());
                vo.setProductName(jkProduct == null ? null : jkProduct.getProductName());
            }
            if (order.getComboId() != null) {
                Combo combo = comboMapper.selectById(order.getComboId());
                vo.setProductName(combo == null ? null : combo.getComboName());
            }
            if (order.getCourseId() != null) {
                Course course = courseMapper.selectById(order.getCourseId());
                vo.setProductName(course == null ? null : course.getTitle());
            }
            // Items are fetched per order, so one page costs one item query plus one product or
            // combo lookup per item for each row.
            List<MobileOrderItem> wxOrderItems = mobileOrderItemMapper.selectList(new LambdaQueryWrapper<MobileOrderItem>()
                    .eq(MobileOrderItem::getMobileOrderId, order.getOrderId()));
            Collection<MobileOrderItemVO> wxOrderItemVOS = BeanCopyUtils.copyArrays(wxOrderItems, MobileOrderItemVO::new);
            // Orders without items are still returned, with orderItemVOS left unset.
            if (CollectionUtils.isEmpty(wxOrderItemVOS)) {
                vos.add(vo);
                continue;
            }
            for (MobileOrderItemVO wxOrderItemVO : wxOrderItemVOS) {
                System.out.println(wxOrderItemVO.getStoreId());
                // An item's product link takes precedence, and the combo is consulted only when
                // productId is null. A missing row leaves the item's name and image unset.
                if (wxOrderItemVO.getProductId() != null) {
                    JkProduct product = productService.getById(wxOrderItemVO.getProductId());
                    if (product != null) {
                        wxOrderItemVO.setProductName(product.getProductName());
                        wxOrderItemVO.setImage(product.getProductImage());
                    }

                } else if (wxOrderItemVO.getComboId() != null) {
                    Combo combo = comboMapper.selectById(wxOrderItemVO.getComboId());
                    if (combo != null) {
                        wxOrderItemVO.setProductName(combo.getComboName());
                        wxOrderItemVO.setImage(combo.getImage());
                    }
                }
            }
            vo.setOrderItemVOS((List<MobileOrderItemVO>) wxOrderItemVOS);
            vos.add(vo);
        }
        // The entity page is rebuilt as a VO page carrying over total, size and current, so the
        // client's pagination still matches the query.
        Page<MobileOrderVO> voPage = new Page<>();
        voPage.setTotal(orderPage.getTotal());
        voPage.setSize(orderPage.getSize());
        voPage.setCurrent(orderPage.getCurrent());
        voPage.setRecords(vos);
        return voPage;
    }


    /**
     * Builds the detail view of one of the caller's orders: order fields, store, physio, display
     * name, items with names and images, and the owning user row.
     */
    @GetMapping("/getSelfOneOrder")
    public MobileOrderDetailVO getSelfOneOrder(@RequestParam("orderId") String orderId, HttpServletRequest request) {
        MobileOrder order = mobileOrderMapper.selectById(orderId);
        // An unknown id returns an empty view object rather than an error, and no caller check
        // happens in that case.
        if (Objects.isNull(order)) {
            return new MobileOrderDetailVO();
        }
        MobileOrderDetailVO vo = new MobileOrderDetailVO();
        BeanUtils.copyProperties(order, vo);
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        // Ownership is checked after the field copy but before any related data is loaded. A
        // mismatch or an absent caller throws 401.
        if (Objects.isNull(currentUser) || !currentUser.getId().equals(order.getMobileUserId())) {
            throw new ServiceException(401, "无权限访问");
        }
        if (order.getStoreId() != null) {
            JkStore jkStore = mobileStoreMapper.selectById(order.getStoreId());
            vo.setJkStore(jkStore);
        }
        if (order.getPhysioId() != null) {
            JkPhysio jkPhysio = physioMapper.selectById(order.getPhysioId());
            vo.setJkPhysio(jkPhysio);
        }
        // Same precedence as in the list: the course title, then the combo name, then the product
        // name, with the last present link winning.
        if (order.getProductId() != null) {
            JkProduct jkProduct = productService.getById(order.getProductId());
            vo.setProductName(jkProduct == null ? null : jkProduct.getProductName());
        }
        if (order.getComboId() != null) {
            Combo combo = comboMapper.selectById(order.getComboId());
            vo.setProductName(combo == null ? null : combo.getComboName());
        }
        if (order.getCourseId() != null) {
            Course course = courseMapper.selectById(order.getCourseId());
            vo.setProductName(course == null ? null : course.getTitle());
        }
        List<MobileOrderItem> wxOrderItems = mobileOrderItemMapper.selectList(new LambdaQueryWrapper<MobileOrderItem>()
                .eq(MobileOrderItem::getMobileOrderId, order.getOrderId()));
        // When the order has no items, orderItemVOS stays unset on the view.
        if (CollectionUtils.isNotEmpty(wxOrderItems)) {
            Collection<MobileOrderItemVO> wxOrderItemVOS = BeanCopyUtils.copyArrays(wxOrderItems, MobileOrderItemVO::new);
            for (MobileOrderItemVO itemVO : wxOrderItemVOS) {
                if (itemVO.getProductId() != null) {
                    JkProduct product = productService.getById(itemVO.getProductId());
                    if (product != null) {
                        itemVO.setProductName(product.getProductName());
                        itemVO.setImage(product.getProductImage());
                    }
                } else if (itemVO.getComboId() != null) {
                    Combo combo = comboMapper.selectById(itemVO.getComboId());
                    if (combo != null) {
                        itemVO.setImage(combo.getImage());
                        itemVO.setProductName(combo.getComboName());
                    }
                }
            }
            vo.setOrderItemVOS((List<MobileOrderItemVO>) wxOrderItemVOS);
        }
        // Loads the user by the order's mobileUserId, which the check above has made equal to the
        // caller's id.
        MobileAppUser user = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>()
                .eq(MobileAppUser::getId, order.getMobileUserId()));
        vo.setMobileAppUser(user);
        return vo;
    }

    /**
     * Records a review by the order's owner and moves the order to the commented status.
     */
    @PostMapping("/comment")
    @Transactional(rollbackFor = Exception.class)
    public ResultData comment(@Validated @RequestBody OrderReview review, HttpServletRequest request) {
        // The review's orderId selects the order, and a missing order is refused before the caller
        // is checked.
        MobileOrder mobileOrder = mobileOrderMapper.selectById(review.getOrderId());
        if (Objects.isNull(mobileOrder)) {
            throw new ServiceException("无此订单");
        }
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser) || !currentUser.getId().equals(mobileOrder.getMobileUserId())) {
            throw new ServiceException(401, "无权限访问");
        }
        // The order's user id already equals the caller's id here, so this fails only when no user
        // row exists for it, reported as a data error.
        MobileAppUser mobileAppUser = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>().eq(MobileAppUser::getId, mobileOrder.getMobileUserId()));
        if (Objects.isNull(mobileAppUser)) {
            throw new ServiceException("数据出现异常");
        }
        // With rollbackFor Exception, the review insert and the status update commit together. An
        // exception from updateById undoes the inserted review.
        reviewMapper.insert(review);
        mobileOrder.setStatus(OrderStatus.commented.name());
        mobileOrderMapper.updateById(mobileOrder);

        return ResultData.success();
    }
}
