package cn.draravik.mapper;

import cn.draravik.entity.po.MobileCombo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 移动端套餐信息表 Mapper 接口
 * </p>
 *
 */
public interface MobileComboMapper extends BaseMapper<MobileCombo> {

}
