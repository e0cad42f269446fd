package cn.draravik.mapper;

import cn.draravik.entity.po.RechargePackage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 充值套餐表 Mapper 接口
 * </p>
 *
 */
public interface RechargePackageMapper extends BaseMapper<RechargePackage> {

}
