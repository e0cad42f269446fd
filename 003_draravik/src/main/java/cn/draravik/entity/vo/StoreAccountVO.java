package cn.draravik.entity.vo;

import cn.draravik.entity.po.StoreAccount;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店账户及门店名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreAccountVO extends StoreAccount {

    /**
     * 门店名称
     */
    private String accountName;
}
