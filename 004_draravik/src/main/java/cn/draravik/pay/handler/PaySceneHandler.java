/*
 * Shared base for the scene payment handlers. Each subclass builds a PlaceOrderCommonDTO and
 * passes it to createCommonParams to get a signed vendor request. After the vendor answers, it
 * passes the reply data to createResponse to get the client payload for WeChat or Alipay. The
 * vendor settings and the WeChat app settings are injected here and used only by these two
 * helpers.
 */
package cn.draravik.pay.handler;

import cn.draravik.config.WxProperties;
import cn.draravik.entity.dto.PlaceOrderCommonDTO;
import cn.draravik.exception.BusinessException;
import cn.draravik.pay.dto.AlipayResp;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.PayBaseRequest;
import cn.draravik.pay.dto.WechatPayResp;
import cn.draravik.pay.enums.PayChannelEnum;
import cn.draravik.pay.enums.PaySceneEnum;
import cn.draravik.properties.HuiFuVendorProperties;
import cn.draravik.utils.HFSignUtil;

import com.alibaba.fastjson2.JSONObject;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class PaySceneHandler<T extends PayBaseRequest>  {
    @Resource
    private HuiFuVendorProperties vendorProperties;
    @Resource
    private WxProperties wxProperties;

    /**
     * Runs the whole payment for one request; R is chosen by the caller and matches the object
     * that createResponse or the subclass builds.
     */
    public abstract <R extends BasePayResponse> R scenePay(T param);
    public abstract PaySceneEnum getSceneEnum();

    /**
     * 组装公共的汇付参数
     * @param param 参数
     * @param dto 其他业务参数
     * @return 参数
     */
    protected JSONObject createCommonParams(T param, PlaceOrderCommonDTO dto) {
        // Holds the business fields that get signed; the envelope fields added later are left out
        // of the signature.
        JSONObject data = new JSONObject();
        // 请求日期
        data.put("req_date", dto.getReqDate());
        // 请求流水号
        data.put("req_seq_id", dto.getReqSeqId());
        // 商户号
        data.put("huifu_id", vendorProperties.getHuifuId());
        // 商品描述
        data.put("goods_desc", dto.getDescribe());
        // valueOf throws IllegalArgumentException when the channel name matches no PayChannelEnum
        // constant, so an unknown channel fails before any signing.
        String tradeType = PayChannelEnum.valueOf(param.getPayChannel()).getTradeType();
        data.put("trade_type", tradeType);
        // Only WeChat needs the app id and the payer's openid inside the signed data.
        if (PayChannelEnum.WECHAT.name().equals(param.getPayChannel())) {
            log.info("使用微信支付----使用微信支付");
            JSONObject wxData = new JSONObject();
            wxData.put("sub_appid", wxProperties.getAppid());
            wxData.put("sub_openid", param.getOpenid());
            data.put("wx_data", wxData);
        }
        // 交易金额
        data.put("trans_amt", dto.getPrice());
        // 通知地址
        data.put("notify_url", vendorProperties.getNotifyUrl());
        // 签名
        String sign = HFSignUtil.sign(data, vendorProperties.getPrivateKey());
        // The signature is computed before data goes into this envelope, so any field added to
        // data after this point would not be covered by it.
        JSONObject commonParams = JSONObject.of();
        // 系统号
        commonParams.put("sys_id", vendorProperties.getSysId());
        // 产品ID
        commonParams.put("product_id", vendorProperties.getProductId());
        // 签名
        commonParams.put("sign", sign);
        // The data object is nested here as is, so it must not change between signing and sending.
        commonParams.put("data", data);
        log.info("commonParams={}", commonParams);
        return commonParams;
    }

    /**
     * 创建返回
     * @param payChannel 支付渠道
     * @param object 返回对象
     * @return 前端参数
     */
    protected <R extends BasePayResponse> R createResponse(String payChannel, JSONObject object) {
        if (payChannel.equals(PayChannelEnum.WECHAT.name())) {
            // WeChat replies must carry pay_info holding timeStamp, paySign, package and nonceStr.
            JSONObject pay_info = object.getJSONObject("pay_info");
            String orderId = object.getString("orderId");
            WechatPayResp wechatPayResp = new WechatPayResp();
            wechatPayResp.setOrderId(orderId);
            String timeStamp = pay_info.getString("timeStamp");
            wechatPayResp.setTimestamp(timeStamp);
            String paySign = pay_info.getString("paySign");
            wechatPayResp.setPaySign(paySign);
            // package 形如 prepay_id=xxx，取等号后的部分
            String prepayId = pay_info.getString("package").split("=")[1];
            wechatPayResp.setPrepayId(prepayId);
            String nonceStr = pay_info.getString("nonceStr");
            wechatPayResp.setNonceStr(nonceStr);
            return (R) wechatPayResp;
        }
        // An Alipay payer scans qr_code, so only that value and the order id are passed on.
        if (payChannel.equals(PayChannelEnum.ALIPAY.name())) {
            AlipayResp alipayResp = new AlipayResp();
            String qrCode = object.getString("qr_code");
            String orderId = object.getString("orderId");
            alipayResp.setQrCode(qrCode);
            alipayResp.setOrderId(orderId);
            return (R) alipayResp;
        }

        // Any channel other than WECHAT or ALIPAY is rejected here.
        throw new BusinessException("不支持的支付渠道！");
    }

}
