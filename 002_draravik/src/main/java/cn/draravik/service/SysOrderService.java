/*
 * Declares order operations on MobileOrder records on top of the generic MyBatis-Plus IService
 * CRUD: paged order and after-sale lists built from a UniPage of OrderReqVO, lookup by order id
 * plus phone, and refund request and approval returning ResultData.
 */
package cn.draravik.service;

import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.OrderReqVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

public interface SysOrderService extends IService<MobileOrder> {

    Page<MobileOrderVO> orderList(UniPage<OrderReqVO> uniPage);

    MobileOrder getOrderByIdAndPhone(String orderId,String phone);

    ResultData refund(MobileOrder order);

    Page<MobileOrderVO> afterSale(UniPage<OrderReqVO> uniPage);

    ResultData agreeRefund(String orderId, String platformType);
}
