package cn.draravik.mapper;

import cn.draravik.entity.po.XunfuAccount;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 讯飞星火AI接口参数表 Mapper 接口
 * </p>
 *
 */
public interface XunfuAccountMapper extends BaseMapper<XunfuAccount> {

}
