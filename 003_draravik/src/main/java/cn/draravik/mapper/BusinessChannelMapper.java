package cn.draravik.mapper;

import cn.draravik.entity.po.BusinessChannel;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 商户渠道表 Mapper 接口
 * </p>
 *
 */
public interface BusinessChannelMapper extends BaseMapper<BusinessChannel> {

}
