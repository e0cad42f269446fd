/*
 * Extends the MobileUserMedicalVisitInfo base mapper with one custom single-row query whose only
 * input is a mobile user id.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.MobileUserMedicalVisitInfo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 移动端-用户就诊信息录入表 Mapper 接口
 * </p>
 *
 */
public interface MobileUserMedicalVisitInfoMapper extends BaseMapper<MobileUserMedicalVisitInfo> {

    MobileUserMedicalVisitInfo selectLatest(@Param("mobileUserId") Integer mobileUserId);
}
