/*
 * Adds order-specific SQL to the MyBatis-Plus base CRUD for MobileOrder rows: a lookup by order id
 * plus phone, two status updates keyed by order id, and two paged listings filtered by an
 * OrderReqVO.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.OrderReqVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 移动端订单表 Mapper 接口
 * </p>
 *
 */
public interface MobileOrderMapper extends BaseMapper<MobileOrder> {

    MobileOrder selectOrderByIdAndPhone(@Param("orderId") String orderId,@Param("phone") String phone);

    Integer updateStatusToPaid(String orderId);

    Integer updateStatusToCanceled(String orderId);

    /**
     * MyBatis-Plus treats a leading Page argument as the pagination target, fills it with results
     * and returns it.
     */
    Page<MobileOrderVO> selectOrders(Page<MobileOrderVO> page, @Param("vo") OrderReqVO vo);

    Page<MobileOrderVO> selectAfterSaleOrders(Page<MobileOrderVO> page, @Param("vo") OrderReqVO vo);
}
