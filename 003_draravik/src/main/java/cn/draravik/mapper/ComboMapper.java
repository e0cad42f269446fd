package cn.draravik.mapper;

import cn.draravik.entity.po.Combo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 套餐信息 Mapper 接口
 * </p>
 *
 */
public interface ComboMapper extends BaseMapper<Combo> {

}
