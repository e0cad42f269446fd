package cn.draravik.mapper;

import cn.draravik.entity.po.ChildStoreAccount;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 子门店账户流水 Mapper 接口
 * </p>
 *
 */
public interface ChildStoreAccountMapper extends BaseMapper<ChildStoreAccount> {

}
