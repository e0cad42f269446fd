package cn.draravik.mapper;

import cn.draravik.entity.po.JkStore;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 门店表 Mapper 接口
 * </p>
 *
 */
public interface MobileStoreMapper extends BaseMapper<JkStore> {

}
