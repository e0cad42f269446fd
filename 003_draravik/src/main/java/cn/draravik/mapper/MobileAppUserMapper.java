/*
 * Generic MobileAppUser CRUD plus bindPhone, which passes a phone number and a user id to its
 * statement as phoneNumber and userId.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.MobileAppUser;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 移动端APP用户信息 Mapper 接口
 * </p>
 *
 */
public interface MobileAppUserMapper extends BaseMapper<MobileAppUser> {

   Integer bindPhone(@Param("phoneNumber") String phoneNumber, @Param("userId") Integer userId);
}
