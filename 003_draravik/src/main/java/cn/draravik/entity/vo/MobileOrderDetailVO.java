/*
 * Carries one order plus its store, physio, user, product name and item list for a detail view;
 * equals and hashCode also compare the inherited order fields, so two copies match only if those
 * agree too.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileOrder;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/*
手机端订单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MobileOrderDetailVO extends MobileOrder {

    /**
     * A fixed serialization id keeps the serialized form compatible across recompiles of this
     * class.
     */
    private static final long serialVersionUID = 7200043740382428620L;

    /**
     * 门店信息
     */
    private JkStore jkStore;

    /**
     * 理疗师信息
     */
    private JkPhysio jkPhysio;

    /**
     * 用户信息
     */
    private MobileAppUser mobileAppUser;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品列表
     */
    private List<MobileOrderItemVO> orderItemVOS;
}
