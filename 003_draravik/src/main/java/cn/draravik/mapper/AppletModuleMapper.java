/*
 * Gives AppletModule rows generic MyBatis-Plus CRUD plus getModule, whose two string filters reach
 * the SQL under the names platformType and businessType.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.AppletModule;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 微信端模块信息 Mapper 接口
 * </p>
 *
 */
public interface AppletModuleMapper extends BaseMapper<AppletModule> {

     List<AppletModule> getModule(@Param("platformType") String platformType,@Param("businessType") String businessType);
}
