package cn.draravik.mapper;

import cn.draravik.entity.po.MobileOrderItem;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端订单详情表 Mapper 接口
 * </p>
 *
 */
public interface MobileOrderItemMapper extends BaseMapper<MobileOrderItem> {

}
