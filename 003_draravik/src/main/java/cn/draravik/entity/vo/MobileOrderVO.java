/*
 * Carries one order for a list view with display extras; equality includes the inherited order
 * fields, and orderChannel starts as "mobileApp" unless a caller sets "xueqiuRecord".
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.MobileOrder;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/*
手机端订单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MobileOrderVO extends MobileOrder {

    /**
     * A fixed serialization id, separate from the detail class's id, keeps this class's serialized
     * form compatible across recompiles.
     */
    private static final long serialVersionUID = -1172901594708352479L;

    /**
     * 下单人手机号
     */
    private String ordererPhone;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 中文订单状态
     */
    private String chineseOrderStatus;

    /**
     * 商品图
     */
    private String image;

    /**
     * 商品列表
     */
    private List<MobileOrderItemVO> orderItemVOS;

    /**
     * mobileApp 手机前端小程序
     * xueqiuRecord 健康档案雪球 下单记录
     */
    private String orderChannel = "mobileApp";
    /**
     * openid
     */
    private String openid;
}
