/*
 * Adds a paged search over SubHealthDietaryRegulation rows to the MyBatis-Plus base CRUD.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.SubHealthDietaryRegulation;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 亚健康知识表 Mapper 接口
 * </p>
 *
 */
public interface SubHealthDietaryRegulationMapper extends BaseMapper<SubHealthDietaryRegulation> {

    /**
     * Both filters reach the mapped SQL under the names number and description, and the IPage
     * argument lets MyBatis-Plus pagination limit the returned list.
     */
    List<SubHealthDietaryRegulation> selectSubHealth(IPage<SubHealthDietaryRegulation> page, @Param("number") String number, @Param("description")  String description);

}
