package cn.draravik.mapper;

import cn.draravik.entity.po.GolfCustInfo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 高尔夫会员信息 Mapper 接口
 * </p>
 *
 */
public interface GolfCustInfoMapper extends BaseMapper<GolfCustInfo> {

}
