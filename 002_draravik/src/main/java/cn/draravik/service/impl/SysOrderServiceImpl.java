/*
 * Handles admin-side order work on the MobileOrder table: paged order and after-sale searches,
 * plus full refunds through the HuiFu refund API. Both search methods turn optional start and end
 * time strings into dates on the query body before handing it to the mapper. refund and
 * agreeRefund build a request signed with the configured private key from vendor properties and
 * the order's original payment data, post it, parse the synchronous reply with Gson, and update
 * the order row from the response code and transaction state. A confirmed refund marks the order
 * refunded, a pending one stores only the new request sequence id, and a failure throws
 * ServiceException.
 */
package cn.draravik.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.draravik.properties.HuiFuVendorProperties;
import cn.draravik.entity.dto.CommonRequestDTO;
import cn.draravik.entity.dto.HuifuSyncRefundResDTO;
import cn.draravik.entity.dto.ProfitSharingRefundDTO;
import cn.draravik.entity.dto.RefundDTO;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.OrderReqVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.enums.OrderAfterSaleStatus;
import cn.draravik.enums.OrderStatus;
import cn.draravik.enums.PlatformType;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.StoreMapper;
import cn.draravik.service.SysOrderService;
import cn.draravik.utils.HttpUtil;
import cn.draravik.utils.HFSignUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.gson.Gson;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SysOrderServiceImpl extends ServiceImpl<MobileOrderMapper, MobileOrder> implements SysOrderService {
    private static final Logger log = LoggerFactory.getLogger(SysOrderServiceImpl.class);
    @Resource
    private MobileOrderMapper mobileOrderMapper;
    @Resource
    private StoreMapper storeMapper;
    /**
     * Supplies sys id, product id, huifu id, private key and refund API address, shared by every
     * refund path in this class.
     */
    @Resource
    private HuiFuVendorProperties huiFuVendorProperties;
    /**
     * Read from huifu-vendor.refund-notify-url, with the built-in default used when the property
     * is absent; it is sent as notify_url on every refund request.
     */
    @Value("${huifu-vendor.refund-notify-url:https://payments.example/hf/webhook/refundCallback}")
    private String refundNotifyUrl;

    @Override
    public Page<MobileOrderVO> orderList(UniPage<OrderReqVO> uniPage) {
        Page<MobileOrderVO> page = new Page<>();
        page.setSize(uniPage.getPageSize());
        page.setCurrent(uniPage.getCurrentPage());
        OrderReqVO queryBody = uniPage.getQueryBody();
        // Hutool's DateUtil.parse detects common layouts such as yyyy-MM-dd or yyyy-MM-dd
        // HH:mm:ss; a blank or missing string leaves the matching Dt field as the caller sent it.
        if (StringUtils.isNotBlank(queryBody.getSearchStartTime())) {
            queryBody.setSearchStartTimeDt(DateUtil.parse(queryBody.getSearchStartTime()));
        }
        if (StringUtils.isNotBlank(queryBody.getSearchEndTime())) {
            queryBody.setSearchEndTimeDt(DateUtil.parse(queryBody.getSearchEndTime()));
        }
        // The mapper filters on the parsed Dt fields in queryBody and fills the page with
        // MobileOrderVO rows.
        return mobileOrderMapper.selectOrders(page, queryBody);
    }

    @Override
    public MobileOrder getOrderByIdAndPhone(String orderId, String phone) {
        // The order must match on both id and phone; the mapper's result is returned unchanged.
        return mobileOrderMapper.selectOrderByIdAndPhone(orderId, phone);
    }

    @Override
    public ResultData refund(MobileOrder wxOrder) {
        // Generated once and used both as req_seq_id in the request and as the value stored on the
        // order, so the saved id always matches what was sent.
        String reqSeqId = HFSignUtil.getReqSeqId();
        CommonRequestDTO<ProfitSharingRefundDTO> commonRequestDTO = new CommonRequestDTO<>();
        commonRequestDTO.setSys_id(huiFuVendorProperties.getSysId());
        commonRequestDTO.setProduct_id(huiFuVendorProperties.getProductId());
        ProfitSharingRefundDTO profitSharingRefundDTO = new ProfitSharingRefundDTO();
        // req_date is today's date as yyyyMMdd, while org_req_date comes from the order's
        // createTime in the same layout; with outTradeNo as org_req_seq_id they point HuiFu at the
        // original payment.
        String req_date = DateUtil.format(new Date(), "yyyyMMdd");
        profitSharingRefundDTO.setReq_date(req_date);
        profitSharingRefundDTO.setReq_seq_id(reqSeqId);
        profitSharingRefundDTO.setHuifu_id(huiFuVendorProperties.getHuifuId());
        // The whole totalPrice goes out as ord_amt in its toString form, so each call refunds the
        // full order amount.
        profitSharingRefundDTO.setOrd_amt(wxOrder.getTotalPrice().toString());
        String org_req_date = DateUtil.format(wxOrder.getCreateTime(), "yyyyMMdd");
        profitSharingRefundDTO.setOrg_req_date(org_req_date);
        profitSharingRefundDTO.setOrg_req_seq_id(wxOrder.getOutTradeNo());
        profitSharingRefundDTO.setNotify_url(refundNotifyUrl);
        // Only the data DTO is signed, not the envelope's sys_id and product_id, so any field
        // changed on profitSharingRefundDTO after this line would not be covered by the signature.
        String sign = HFSignUtil.sign(JSONObject.from(profitSharingRefundDTO), huiFuVendorProperties.getPrivateKey());
        commonRequestDTO.setSign(sign);
        commonRequestDTO.setData(profitSharingRefundDTO);
        log.info("退款接口请求参数：{}",commonRequestDTO);
        // The full envelope (ids, sign, data) is posted as JSON, and the raw reply text is logged
        // before parsing.
        String res = HttpUtil.doPostJson(huiFuVendorProperties.getRefundApi(), null, JSONObject.from(commonRequestDTO));

        log.info("调汇付退款接口返回：{}",res);
        Gson gson=new Gson();
        // Gson maps the reply text; every branch below reads getData(), so the outcome depends on
        // resp_code first and trans_stat second.
        HuifuSyncRefundResDTO huifuSyncRefundResDTO = gson.fromJson(res, HuifuSyncRefundResDTO.class);
        // Under resp_code 00000000, trans_stat S marks the order refunded, F throws, P stores the
        // sequence id, and any other letter reaches the 未知异常 throw.
        if ("00000000".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
            if ("S".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                // All four fields are set first and written by one updateById: sequence id,
                // refunded status, finish time and the AGREE_TUI_KUAN after-sale key.
                wxOrder.setRefundReqSeqId(reqSeqId);
                wxOrder.setStatus(OrderStatus.refunded.name());
                wxOrder.setRefundFinishTime(LocalDateTime.now());
                wxOrder.setAfterSaleStatus(OrderAfterSaleStatus.AGREE_TUI_KUAN.getKey());
                mobileOrderMapper.updateById(wxOrder);
                return ResultData.success();
            } else if ("F".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                // The provider's reason only goes to the log; the caller sees the generic 退款失败
                // message.
                log.info("退款失败，原因：{}", huifuSyncRefundResDTO.getData().getResp_desc());
                throw new ServiceException("退款失败！");
            } else if ("P".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                // Pending: saves only the refund's sequence id, which HuiFu's refund notify finds
                // the order by, so the order keeps its current status.
                wxOrder.setRefundReqSeqId(reqSeqId);
                mobileOrderMapper.updateById(wxOrder);
                ResultData resultData = new ResultData();
                resultData.setMessage("退款处理中...");
                resultData.setCode(ResultData.SUCCESS_CODE);
                return resultData;
            }
            throw new ServiceException("未知异常");
        } else if ("00000100".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
            // Handled the same as trans_stat P: only the sequence id is saved, status stays as it
            // was, and a success code carries the processing message.
            wxOrder.setRefundReqSeqId(reqSeqId);
            mobileOrderMapper.updateById(wxOrder);
            log.info("交易处理中");
            ResultData resultData = new ResultData();
            resultData.setMessage("退款处理中...");
            resultData.setCode(ResultData.SUCCESS_CODE);
            return resultData;
        } else {
            // Any other resp_code throws without touching the order row.
            log.info("退款失败2，原因2：{}", huifuSyncRefundResDTO.getData().getResp_desc());
            throw new ServiceException("退款失败！");
        }
    }

    @Override
    public Page<MobileOrderVO> afterSale(UniPage<OrderReqVO> uniPage) {
        // Paging comes straight from uniPage.getPage().
        Page<MobileOrderVO> page = uniPage.getPage();
        OrderReqVO queryBody = uniPage.getQueryBody();
        if (StringUtils.isNotBlank(queryBody.getSearchStartTime())) {
            queryBody.setSearchStartTimeDt(DateUtil.parse(queryBody.getSearchStartTime()));
        }
        if (StringUtils.isNotBlank(queryBody.getSearchEndTime())) {
            queryBody.setSearchEndTimeDt(DateUtil.parse(queryBody.getSearchEndTime()));
        }
        // The list from the query body is appended to in place, so it must already exist whenever
        // afterSaleStatus is set, and any values the caller put in it are kept.
        List<Integer> afterSaleStatusList = queryBody.getAfterSaleStatusList();
        // Status 5 widens the filter to 5 and 6; e.g. afterSaleStatus 3 adds just 3, and null adds
        // nothing.
        if (queryBody.getAfterSaleStatus() != null && queryBody.getAfterSaleStatus() == 5) {
            afterSaleStatusList.add(5);
            afterSaleStatusList.add(6);
        } else {
            if (queryBody.getAfterSaleStatus() != null) {
                afterSaleStatusList.add(queryBody.getAfterSaleStatus());
            }
        }

        return mobileOrderMapper.selectAfterSaleOrders(page, queryBody);
    }

    @Override
    public ResultData agreeRefund(String orderId, String platformType) {
        //同意退款申请
        String reqSeqId = HFSignUtil.getReqSeqId();
        if (PlatformType.WECHAT_MP.name().equals(platformType)) {
            MobileOrder wxOrder = mobileOrderMapper.selectById(orderId);
            // An order already marked refunded is rejected before any remote call, so a repeated
            // approval sends no second refund request.
            if (OrderStatus.refunded.name().equals(wxOrder.getStatus())) {
                throw new ServiceException("该订单已退款！");
            }
            CommonRequestDTO<RefundDTO> commonRequestDTO = new CommonRequestDTO<>();
            commonRequestDTO.setSys_id(huiFuVendorProperties.getSysId());
            commonRequestDTO.setProduct_id(huiFuVendorProperties.getProductId());
            RefundDTO refundDTO = new RefundDTO();
            String now = DateUtil.format(new Date(), "yyyyMMdd");
            refundDTO.setReq_date(now);
            refundDTO.setReq_seq_id(reqSeqId);
            refundDTO.setHuifu_id(huiFuVendorProperties.getHuifuId());
            refundDTO.setOrd_amt(wxOrder.getTotalPrice().toString());
            String org_req_date = DateUtil.format(wxOrder.getCreateTime(), "yyyyMMdd");
            refundDTO.setOrg_req_date(org_req_date);
            refundDTO.setOrg_req_seq_id(wxOrder.getOutTradeNo());
            refundDTO.setNotify_url(refundNotifyUrl);
            commonRequestDTO.setData(refundDTO);
            // The signature is computed from refundDTO alone, even though it is already attached
            // to the envelope.
            String sign = HFSignUtil.sign(JSONObject.from(refundDTO), huiFuVendorProperties.getPrivateKey());
            commonRequestDTO.setSign(sign);
            String res = HttpUtil.doPostJson(huiFuVendorProperties.getRefundApi(), null, JSONObject.from(commonRequestDTO));
            log.info("调汇付退款接口返回：{}",res);
            Gson gson=new Gson();
            HuifuSyncRefundResDTO huifuSyncRefundResDTO = gson.fromJson(res, HuifuSyncRefundResDTO.class);
            // A resp_code of 00000000 with a trans_stat other than S, F or P leaves this branch
            // without returning, fails the APP check below and ends at the final throw.
            if ("00000000".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
                if ("S".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    wxOrder.setRefundReqSeqId(reqSeqId);
                    wxOrder.setStatus(OrderStatus.refunded.name());
                    wxOrder.setRefundFinishTime(LocalDateTime.now());
                    wxOrder.setAfterSaleStatus(OrderAfterSaleStatus.AGREE_TUI_KUAN.getKey());
                    mobileOrderMapper.updateById(wxOrder);
                    return ResultData.success();
                } else if ("F".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    log.info("退款失败，原因：{}", huifuSyncRefundResDTO.getData().getResp_desc());
                    throw new ServiceException("退款失败！");
                } else if ("P".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    // 退款处理中
                    wxOrder.setRefundReqSeqId(reqSeqId);
                    // Only the sequence id is written, so the status check above will not block
                    // another approval while this refund is pending.
                    mobileOrderMapper.updateById(wxOrder);
                    ResultData resultData = new ResultData();
                    resultData.setMessage("退款处理中...");
                    resultData.setCode(ResultData.SUCCESS_CODE);
                    return resultData;
                }
            } else if ("00000100".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
                // 交易处理中
                wxOrder.setRefundReqSeqId(reqSeqId);
                mobileOrderMapper.updateById(wxOrder);
                log.info("交易处理中");
                ResultData resultData = new ResultData();
                resultData.setMessage("退款处理中...");
                resultData.setCode(ResultData.SUCCESS_CODE);
                return resultData;
            } else {
                log.info("退款失败2，原因2：{}", huifuSyncRefundResDTO.getData().getResp_desc());
                throw new ServiceException("退款失败！");
            }

        }

        // Identical request and outcome handling to the WECHAT_MP branch, under its own variable
        // name.
        if (PlatformType.APP.name().equals(platformType)) {
            MobileOrder mobileOrder = mobileOrderMapper.selectById(orderId);
            // Same guard as the WECHAT_MP branch: an order already marked refunded stops here
            // before any request is built.
            if (OrderStatus.refunded.name().equals(mobileOrder.getStatus())) {
                throw new ServiceException("该订单已退款!");
            }
            CommonRequestDTO<RefundDTO> commonRequestDTO = new CommonRequestDTO<>();
            commonRequestDTO.setSys_id(huiFuVendorProperties.getSysId());
            commonRequestDTO.setProduct_id(huiFuVendorProperties.getProductId());
            RefundDTO refundDTO = new RefundDTO();
            String now = DateUtil.format(new Date(), "yyyyMMdd");
            refundDTO.setReq_date(now);
            refundDTO.setReq_seq_id(reqSeqId);
            refundDTO.setHuifu_id(huiFuVendorProperties.getHuifuId());
            refundDTO.setOrd_amt(mobileOrder.getTotalPrice().toString());
            String org_req_date = DateUtil.format(mobileOrder.getCreateTime(), "yyyyMMdd");
            refundDTO.setOrg_req_date(org_req_date);
            refundDTO.setOrg_req_seq_id(mobileOrder.getOutTradeNo());
            refundDTO.setNotify_url(refundNotifyUrl);
            commonRequestDTO.setData(refundDTO);

            String sign = HFSignUtil.sign(JSONObject.from(refundDTO), huiFuVendorProperties.getPrivateKey());
            commonRequestDTO.setSign(sign);
            String res = HttpUtil.doPostJson(huiFuVendorProperties.getRefundApi(), null, JSONObject.from(commonRequestDTO));
            log.info("调汇付退款接口返回：{}",res);
            Gson gson=new Gson();
            HuifuSyncRefundResDTO huifuSyncRefundResDTO = gson.fromJson(res, HuifuSyncRefundResDTO.class);
            if ("00000000".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
                if ("S".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    mobileOrder.setRefundReqSeqId(reqSeqId);
                    mobileOrder.setStatus(OrderStatus.refunded.name());
                    mobileOrder.setRefundFinishTime(LocalDateTime.now());
                    mobileOrder.setAfterSaleStatus(OrderAfterSaleStatus.AGREE_TUI_KUAN.getKey());
                    mobileOrderMapper.updateById(mobileOrder);
                    return ResultData.success();
                } else if ("F".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    log.info("退款失败，原因：{}", huifuSyncRefundResDTO.getData().getResp_desc());
                    throw new ServiceException("退款失败！");
                } else if ("P".equals(huifuSyncRefundResDTO.getData().getTrans_stat())) {
                    // 退款处理中
                    mobileOrder.setRefundReqSeqId(reqSeqId);
                    mobileOrderMapper.updateById(mobileOrder);
                    ResultData resultData = new ResultData();
                    resultData.setMessage("退款处理中...");
                    resultData.setCode(ResultData.SUCCESS_CODE);
                    return resultData;
                }
            } else if ("00000100".equals(huifuSyncRefundResDTO.getData().getResp_code())) {
                // 交易处理中
                mobileOrder.setRefundReqSeqId(reqSeqId);
                mobileOrderMapper.updateById(mobileOrder);
                log.info("交易处理中");
                ResultData resultData = new ResultData();
                resultData.setMessage("退款处理中...");
                resultData.setCode(ResultData.SUCCESS_CODE);
                return resultData;
            } else {
                log.info("退款失败2，原因2：{}", huifuSyncRefundResDTO.getData().getResp_desc());
                throw new ServiceException("退款失败！");
            }
        }
        // Reached when platformType matches neither name, or when a 00000000 reply carries an
        // unrecognised trans_stat.
        throw new ServiceException("退款失败");
    }


}
