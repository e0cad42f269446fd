/*
 * Handles shopping cart checkout. It creates a local MobileOrder with its cart items and, for
 * delivery orders, a copy of the recipient details from a saved address. It also places the order
 * with the payment gateway. WECHAT step 1 writes the order and items without any gateway call and
 * returns the id. Other calls build the common request through the base class, post it to the
 * configured pay API and check the reply code. ALIPAY then writes the order and items in one go,
 * while WECHAT step 2 only attaches the gateway request id to the step 1 order. insertOrderItems
 * is shared by both write paths.
 */
package cn.draravik.pay.handler;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.draravik.entity.dto.PlaceOrderCommonDTO;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.MobileUserAddress;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.OrderTypeEnum;
import cn.draravik.exception.BusinessException;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileUserAddressMapper;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.CartPayParam;
import cn.draravik.pay.enums.PayChannelEnum;
import cn.draravik.pay.enums.PaySceneEnum;
import cn.draravik.properties.HuiFuVendorProperties;
import cn.draravik.utils.HFSignUtil;
import cn.draravik.utils.HttpUtil;

import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 支付请求
 */
@Component
public class ShoppingCartPayHandler extends PaySceneHandler<CartPayParam> {
    private static final Logger log = LoggerFactory.getLogger(ShoppingCartPayHandler.class);

    @Resource
    private HuiFuVendorProperties vendorProperties;

    /**
     * Together with the item and address mappers, this is the store for the order header, its
     * items and the address lookup.
     */
    @Resource
    private MobileOrderMapper mobileOrderMapper;
    @Resource
    private MobileOrderItemMapper mobileOrderItemMapper;

    @Resource
    private MobileUserAddressMapper mobileUserAddressMapper;

    /**
     * The return value is cast unchecked to R, so callers must expect a plain BasePayResponse on
     * WECHAT step 1 and the createResponse result otherwise.
     */
    @Override
    public <R extends BasePayResponse> R scenePay(CartPayParam param) {
        // 微信支付第一步，只在本地创建订单，不向汇付下单
        if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 1) {

            // 返回给小程序的对象
            BasePayResponse basePayResponse = new BasePayResponse();

            // 订单入本地库
            MobileOrder mobileOrder = new MobileOrder();
            // This id becomes both the order key and the foreign key of every cart item, and the
            // client must return it as orderId for step 2.
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            mobileOrder.setMobileUserId(param.getMobileAppUserId());

            mobileOrder.setDeliveryWay(param.getDeliveryWay());
            // The address is fetched for every delivery way, but only checked and copied when the
            // way is "配送".
            MobileUserAddress mobileUserAddress = mobileUserAddressMapper.selectById(param.getAddressId());
            // 配送，会把收货人姓名、收货人手机号、收货人地址，保存到订单中
            if ("配送".equals(param.getDeliveryWay())) {
                // Throws when the address is missing or owned by another user, so an order can
                // only carry the caller's own address.
                if (Objects.isNull(mobileUserAddress) || !Objects.equals(mobileUserAddress.getMobileUserId(), param.getMobileAppUserId())) {
                    String msg = String.format("收货地址不存在！addressId: %d", param.getAddressId());
                    throw new BusinessException(msg);
                }
                // The recipient phone, name and address are copied into the order rather than
                // referenced, so the order keeps them even if the saved address changes later.
                mobileOrder.setRecipientPhone(mobileUserAddress.getPhone());
                mobileOrder.setRecipientName(mobileUserAddress.getReceiverName());
                mobileOrder.setReceivingAddress(mobileUserAddress.getAddress());
            }

            mobileOrder.setStatus(OrderStatus.unpaid.name());
            // Unlike the other scenes, cart orders get their type already at step 1.
            mobileOrder.setOrderType(OrderTypeEnum.SHOPPING_CART_PAY.getCode());
            mobileOrder.setDescription(PaySceneEnum.SHOPPING_CART_PAY.getDescription());
            // 未选配送方式时默认自提
            if (Objects.isNull(param.getDeliveryWay())) mobileOrder.setDeliveryWay("自提");
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            // 金额保留两位小数
            BigDecimal price = new BigDecimal(param.getActualPayPrice());
            // Truncates to two places: 19.995 becomes 19.99, and 7 becomes 7.00.
            price = price.setScale(2, RoundingMode.DOWN);
            mobileOrder.setTotalPrice(price);
            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setCreateTime(LocalDateTime.now());
            // 入库
            mobileOrderMapper.insert(mobileOrder);

            // Items are linked after the order row is inserted, using the same id; an empty cart
            // makes this throw.
            insertOrderItems(param.getItems(), mobileOrder.getOrderId());

            // 返回给小程序的数据
            basePayResponse.setOrderId(snowflakeNextIdStr);
            // Returns before the gateway is called; step 2 places the gateway order.
            return (R) basePayResponse;
        }

        // Logs the full request parameter before any gateway call.
        log.info("param={}", param);
        // 请求日期
        String now = DateUtil.format(new Date(), "yyyyMMdd");
        // 金额保留两位小数
        BigDecimal price = new BigDecimal(param.getActualPayPrice());
        // Same truncation as step 1, so the gateway amount and the stored total agree for the same
        // input.
        price = price.setScale(2, RoundingMode.DOWN);

        PlaceOrderCommonDTO dto = new PlaceOrderCommonDTO();
        dto.setPrice(price.toString());
        dto.setReqDate(now);
        // This request id is saved as outTradeNo on whichever order the reply is tied to.
        String reqSeqId = HFSignUtil.getReqSeqId();
        dto.setReqSeqId(reqSeqId);
        dto.setDescribe(PaySceneEnum.SHOPPING_CART_PAY.getDescription());

        JSONObject commonParams = super.createCommonParams(param, dto);

        // 下单

        String res = HttpUtil.doPostJson(vendorProperties.getPayApi(), null, commonParams);

        log.info("汇付下单返回：{}", res);

        // A null or empty reply body parses to null and is rejected on the next line.
        JSONObject response = JSONObject.parseObject(res);

        if (response == null) throw new BusinessException("下单失败");

        JSONObject responseData = response.getJSONObject("data");
        String resp_code = responseData.getString("resp_code");
        // Only the two listed reply codes continue. Otherwise the method throws, and no order,
        // item or address check happens for ALIPAY.
        if (!"00000000".equals(resp_code) && !"00000100".equals(resp_code)) {
            throw new BusinessException("下单失败");
        }

        // 支付宝入本地库返回信息
        if (param.getPayChannel().equals(PayChannelEnum.ALIPAY.name())) {
            MobileOrder mobileOrder = new MobileOrder();
            String snowflakeNextIdStr = IdUtil.getSnowflakeNextIdStr();
            mobileOrder.setOrderId(snowflakeNextIdStr);
            // 商户订单号
            mobileOrder.setOutTradeNo(reqSeqId);

            mobileOrder.setDeliveryWay(param.getDeliveryWay());
            // The address is read and checked here, after the gateway order was accepted, since
            // ALIPAY has no earlier step.
            MobileUserAddress mobileUserAddress = mobileUserAddressMapper.selectById(param.getAddressId());
            // 配送，会把收货人姓名、收货人手机号、收货人地址，保存到订单中
            if ("配送".equals(param.getDeliveryWay())) {
                // Same ownership rule as step 1: the address must exist and belong to the paying
                // user.
                if (Objects.isNull(mobileUserAddress) || !Objects.equals(mobileUserAddress.getMobileUserId(), param.getMobileAppUserId())) {
                    String msg = String.format("收货地址不存在！addressId: %d", param.getAddressId());
                    throw new BusinessException(msg);
                }
                mobileOrder.setRecipientPhone(mobileUserAddress.getPhone());
                mobileOrder.setRecipientName(mobileUserAddress.getReceiverName());
                mobileOrder.setReceivingAddress(mobileUserAddress.getAddress());
            }

            mobileOrder.setStatus(OrderStatus.unpaid.name());
            mobileOrder.setOrderType(OrderTypeEnum.SHOPPING_CART_PAY.getCode());
            mobileOrder.setDescription(PaySceneEnum.SHOPPING_CART_PAY.getDescription());
            mobileOrder.setTotalPrice(price);

            // 未选配送方式时默认自提
            if (Objects.isNull(param.getDeliveryWay())) mobileOrder.setDeliveryWay("自提");
            mobileOrder.setCreateTime(LocalDateTime.now());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            // The header is inserted before the items so their foreign key points at an existing
            // order id.
            mobileOrderMapper.insert(mobileOrder);

            // Cart items are stored only on this path and on WECHAT step 1; WECHAT step 2 adds
            // none.
            insertOrderItems(param.getItems(), mobileOrder.getOrderId());

            // 返回给小程序的订单号
            responseData.put("orderId", snowflakeNextIdStr);
        }
        // 微信的第二步，更新订单
        else if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == 2) {
            // Looks up the step 1 order, which already holds the items, price and address; an
            // unknown id throws.
            MobileOrder mobileOrder = mobileOrderMapper.selectById(param.getOrderId());
            if (Objects.isNull(mobileOrder)) {
                throw new BusinessException(String.format("orderId:%s不存在", param.getOrderId()));
            }
            // 商户订单号
            mobileOrder.setOutTradeNo(reqSeqId);
            mobileOrder.setOrderType(OrderTypeEnum.SHOPPING_CART_PAY.getCode());
            mobileOrder.setMobileUserId(param.getMobileAppUserId());
            // Only outTradeNo, type and user are set before the update; items and recipient
            // details stay as step 1 wrote them.
            mobileOrderMapper.updateById(mobileOrder);
            // Hands back the step 1 id. Pairs matching neither branch return the gateway data with
            // no order write.
            responseData.put("orderId", mobileOrder.getOrderId());
        }

        // 组装返回数据
        return super.createResponse(param.getPayChannel(), responseData);
    }

    // 购物车商品入库，挂在订单下
    private void insertOrderItems(List<MobileOrderItem> items, String orderId) {
        // A null or empty item list is rejected with a business error.
        if (CollectionUtils.isEmpty(items)) {
            throw new BusinessException("购物车商品为空");
        }
        for (MobileOrderItem orderItem : items) {
            // Sets the order id on the caller's own item objects in place before they are stored.
            orderItem.setMobileOrderId(orderId);
        }
        // The whole list goes to the mapper in a single insert call.
        mobileOrderItemMapper.insert(items);
    }

    @Override
    public PaySceneEnum getSceneEnum() {
        return null;
    }
}
