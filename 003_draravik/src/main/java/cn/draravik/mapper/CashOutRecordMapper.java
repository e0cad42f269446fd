package cn.draravik.mapper;

import cn.draravik.entity.po.CashOutRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 会员提现记录 Mapper 接口
 * </p>
 *
 */
public interface CashOutRecordMapper extends BaseMapper<CashOutRecord> {

}
