package cn.draravik.mapper;

import cn.draravik.entity.po.InventoryStatistics;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 库存统计 Mapper 接口
 * </p>
 *
 */
public interface InventoryStatisticsMapper extends BaseMapper<InventoryStatistics> {

}
