package cn.draravik.mapper;

import cn.draravik.entity.po.TimeSlots;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 开课日期 Mapper 接口
 * </p>
 *
 */
public interface TimeSlotsMapper extends BaseMapper<TimeSlots> {

    /**
     * Takes no arguments, so the statement alone decides which row counts as the last.
     */
    TimeSlots selectLastOne();
}
