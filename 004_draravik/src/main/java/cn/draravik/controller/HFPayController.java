/*
 * Starts a payment for the logged-in mobile user through one of several HFPayService beans, chosen
 * by channel name. The request is checked against PayChannelEnum, stamped with the current user's
 * id and passed to the matching service, whose response is returned as it is.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.exception.BusinessException;
import cn.draravik.pay.dto.BasePayResponse;
import cn.draravik.pay.dto.PayBaseRequest;
import cn.draravik.pay.enums.PayChannelEnum;
import cn.draravik.pay.service.HFPayService;
import cn.draravik.utils.MobileAppSecurityUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 汇付-支付
 **/
@RestController
@RequestMapping("/mobileApp/hf")
public class HFPayController {

    /**
     * Spring fills this map with the HFPayService beans keyed by bean name, so each enum channel
     * name must equal a bean name for the lookup below to find a service.
     */
    @Resource
    private Map<String, HFPayService> payMap;

    @PostMapping("/pay")
    public <R extends BasePayResponse> R pay(HttpServletRequest request, @RequestBody PayBaseRequest param) {
        // WeChat requests without a step default to step 1.
        if (param.getPayChannel().equals(PayChannelEnum.WECHAT.name()) && param.getStep() == null) param.setStep(1);
        boolean supportedChannel = Arrays.stream(PayChannelEnum.values()).anyMatch(e -> e.name().equals(param.getPayChannel()));
        if (!supportedChannel) throw new BusinessException("不支持的支付渠道");
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)) {
            throw new BusinessException(401, "登录已过期");
        }
        // The user id always comes from the login session and replaces any id sent in the body.
        param.setMobileAppUserId(currentUser.getId());
        HFPayService hfPayService = payMap.get(param.getPayChannel());
        return hfPayService.pay(param);
    }

}
