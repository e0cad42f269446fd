package cn.draravik.entity.vo;

import cn.draravik.entity.po.XunfuAccount;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * 聚合支付商户开户资料及其证件图片
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class XunfuAccountVO extends XunfuAccount {

    /**
     * 证件图片: idCardFront, idCardBack, personWithIdCard, bankCard, license, openAccountLicenses → 图片地址
     */
    private Map<String, String> images;
}
