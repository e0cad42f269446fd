package cn.draravik.mapper;

import cn.draravik.entity.po.MobileUserAddress;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端-用户地址表 Mapper 接口
 * </p>
 *
 */
public interface MobileUserAddressMapper extends BaseMapper<MobileUserAddress> {

}
