package cn.draravik.mapper;

import cn.draravik.entity.po.OrderReview;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 订单测评表-康康拍提交 Mapper 接口
 * </p>
 *
 */
public interface OrderReviewMapper extends BaseMapper<OrderReview> {

}
