package cn.draravik.mapper;

import cn.draravik.entity.po.MobileAppUserAccount;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * APP用户账户流水表 Mapper 接口
 * </p>
 *
 */
public interface MobileAppUserAccountMapper extends BaseMapper<MobileAppUserAccount> {

}
