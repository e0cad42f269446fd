package cn.draravik.mapper;

import cn.draravik.entity.po.WxVipRecharge;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 会员充值记录表 Mapper 接口
 * </p>
 *
 */
public interface WxVipRechargeMapper extends BaseMapper<WxVipRecharge> {

}
