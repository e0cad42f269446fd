/*
 * Pays an amount from the configured vendor HuiFu account to a store's HuiFu account through the
 * HuiFu account-payment API, then books it against the store's local account. profitSharingPay
 * first checks that the logged-in user belongs to the store. It then builds a signed request with
 * one split entry sending the whole amount to the store, locks and checks the StoreAccount row,
 * and posts the request. On the success code it writes a CashOutRecord and lowers both balances.
 * Everything runs in one transaction, so the row lock holds from the balance check until the
 * update commits.
 */
package cn.draravik.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.draravik.properties.HuiFuVendorProperties;
import cn.draravik.entity.dto.CashOutDTO;
import cn.draravik.entity.dto.CashOutResponse;
import cn.draravik.entity.po.CashOutRecord;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.StoreAccount;
import cn.draravik.entity.po.SysUser;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.CashOutRecordMapper;
import cn.draravik.mapper.StoreAccountMapper;
import cn.draravik.mapper.StoreMapper;
import cn.draravik.utils.HttpUtil;
import cn.draravik.utils.HFSignUtil;
import cn.draravik.utils.SecurityUtils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 子商户接口, 包含子商户余额支付
 **/

@Service
public class ChildStoreService {
    private static final Logger log = LoggerFactory.getLogger(ChildStoreService.class);
    /**
     * Supplies the vendor HuiFu id, the signing private key, the sys id and the product id used to
     * build and sign each request.
     */
    @Resource
    private HuiFuVendorProperties vendorProperties;
    @Resource
    private StoreMapper jkStoreMapper;
    @Resource
    private CashOutRecordMapper cashOutRecordMapper;
    @Resource
    private StoreAccountMapper storeAccountMapper;

    /**
     * The endpoint comes from huifu-vendor.acct-payment-api and falls back to the default given in
     * the annotation when that property is unset.
     */
    @Value("${huifu-vendor.acct-payment-api:https://api.huifu.com/v2/trade/acctpayment/pay}")
    private String yuePayApi;

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back too. Each explicit throw
     * below happens before any insert or update, so a rollback on those paths only releases the
     * FOR UPDATE lock.
     */
    @Transactional(rollbackFor = Exception.class)
    public CashOutResponse profitSharingPay(CashOutDTO dto) {
        SysUser sysUser = SecurityUtils.getSysUser();
        // 非法请求
        if (sysUser.getStoreId() == null || !sysUser.getStoreId().equals(dto.getStoreId())) {
            throw new ServiceException(403, "非法访问");
        }
        JSONObject data = JSONObject.of();
        // The Snowflake id serves both as the request serial number sent to HuiFu and as the id
        // logged on success, which ties the log line to the remote request.
        String snowId = IdUtil.getSnowflakeNextIdStr();
        // 请求流水号
        data.put("req_seq_id", snowId);
        // 请求日期
        String now = DateUtil.format(new Date(), "yyyyMMdd");
        data.put("req_date", now);
        // 提现账户汇付id
        data.put("out_huifu_id", vendorProperties.getHuifuId());
        BigDecimal bd = new BigDecimal(dto.getAmount());
        // Truncates instead of rounding, so 12.349 becomes 12.34. This same value is sent as
        // ord_amt and div_amt, checked against the balance and subtracted, so all four always
        // agree.
        bd = bd.setScale(2, RoundingMode.DOWN);
        // 交易金额
        data.put("ord_amt", bd.toString());
        JkStore jkStore = jkStoreMapper.selectById(dto.getStoreId());
        if (Objects.isNull(jkStore)) {
            // A missing store returns code 500 in the response body instead of throwing, so the
            // transaction commits with no changes.
            return new CashOutResponse(500, String.format("门店ID【%d】不存在", dto.getStoreId()));
        }
        // The row is read FOR UPDATE: a second withdrawal of the same store waits here until this
        // transaction ends, then checks the balance this one left.
        LambdaQueryWrapper<StoreAccount> wrapper = new LambdaQueryWrapper<StoreAccount>().eq(StoreAccount::getStoreId, dto.getStoreId()).last("FOR UPDATE");

        StoreAccount storeAccount = storeAccountMapper.selectOne(wrapper);
        // A missing account row and an insufficient balance throw the same message. Example:
        // available 100.00 and a request of 100.004 gives bd 100.00; compareTo returns 0, so the
        // check passes.
        if (Objects.isNull(storeAccount) || storeAccount.getAvailableBalance().compareTo(bd) < 0) {
            throw new ServiceException("提现金额不能大于账户可用余额！");
        }

        // The split bunch names the store's HuiFu id as the only receiver, with percentage_flag Y
        // and 100.00 percent, so the whole ord_amt goes to that store.
        JSONObject acct_split_bunch = JSONObject.of();
        JSONArray acct_infos = new JSONArray();
        JSONObject accInfo = new JSONObject();
        accInfo.put("div_amt", bd.toString());
        accInfo.put("huifu_id", jkStore.getHuifuId());
        accInfo.put("percentage_div", "100.00");
        acct_infos.add(accInfo);
        acct_split_bunch.put("acct_infos", acct_infos);
        acct_split_bunch.put("percentage_flag", "Y");
        data.put("acct_split_bunch", acct_split_bunch);

        // The signature covers only data and is computed before data is placed into commonParams,
        // so any change to data after this line would not be covered by the signature.
        String sign = HFSignUtil.sign(data, vendorProperties.getPrivateKey());
        JSONObject commonParams = new JSONObject();
        commonParams.put("sys_id", vendorProperties.getSysId());
        commonParams.put("product_id", vendorProperties.getProductId());
        commonParams.put("sign", sign);
        commonParams.put("data", data);
        log.info("参数：{}", commonParams);
        String res = HttpUtil.doPostJson(yuePayApi, null, commonParams);
        log.info("余额支付接口返回数据：{}", res);
        JSONObject response = JSONObject.parseObject(res);
        // No record is written and no balance changes when the response does not parse to an
        // object or carries no data.
        if (response == null) {
            return new CashOutResponse(300, "提现失败！");
        }
        JSONObject responseData = response.getJSONObject("data");
        if (responseData == null) {
            return new CashOutResponse(300, "提现失败！");
        }
        String resp_code = responseData.getString("resp_code");
        String req_seq_id = responseData.getString("req_seq_id");
        String req_date = responseData.getString("req_date");
        String out_huifu_id = responseData.getString("out_huifu_id");
        String ord_amt = responseData.getString("ord_amt");
        // Only resp_code 00000000 counts as success. Any other code, including a missing one,
        // which formats as "null", falls through to the throw below.
        if ("00000000".equals(resp_code)) {
            log.info("提现成功,流水号：{}", snowId);
            CashOutRecord cashOutRecord = new CashOutRecord();
            cashOutRecord.setAmount(bd);
            // The record stores the vendor HuiFu id the money left from, alongside the store id it
            // was booked to.
            cashOutRecord.setOutHuifuId(vendorProperties.getHuifuId());
            cashOutRecord.setStoreId(dto.getStoreId());
            cashOutRecord.setCreateTime(LocalDateTime.now());
            cashOutRecordMapper.insert(cashOutRecord);

            // Total and available balance both drop by the same bd, each kept at two places with
            // DOWN. Example: balance 250.50 and available 100.00 minus 40.00 give 210.50 and
            // 60.00. The row is still locked, so no concurrent payout read the old values.
            BigDecimal supBalance = storeAccount.getBalance().subtract(bd).setScale(2, RoundingMode.DOWN);
            BigDecimal supAvaBalance = storeAccount.getAvailableBalance().subtract(bd).setScale(2, RoundingMode.DOWN);
            storeAccount.setBalance(supBalance);
            storeAccount.setAvailableBalance(supAvaBalance);
            storeAccountMapper.updateById(storeAccount);
            return new CashOutResponse(200, "success");
        }

        // On this path the remote call has already been answered but nothing local was written;
        // the throw only rolls back and releases the lock.
        throw new ServiceException(String.format("余额支付接口返回状态码：%s，提现失败！", resp_code));
    }

    public void realWithdrawCash() {
    }
}
