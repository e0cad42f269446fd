package cn.draravik.mapper;

import cn.draravik.entity.po.UserFreeTrialInfo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户免费使用及房间表 Mapper 接口
 * </p>
 *
 */
public interface UserFreeTrialInfoMapper extends BaseMapper<UserFreeTrialInfo> {

}
