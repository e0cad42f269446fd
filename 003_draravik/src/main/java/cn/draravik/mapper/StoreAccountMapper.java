package cn.draravik.mapper;

import cn.draravik.entity.po.StoreAccount;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 门店账号表 Mapper 接口
 * </p>
 *
 */
public interface StoreAccountMapper extends BaseMapper<StoreAccount> {

}
