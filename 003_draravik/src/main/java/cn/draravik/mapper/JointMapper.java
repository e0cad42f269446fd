/*
 * Generic Joint CRUD plus selectJointVOList, which takes no filter and returns the rows it selects
 * as JointVO.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.Joint;
import cn.draravik.entity.vo.JointVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

/**
 * <p>
 * 关节 Mapper 接口
 * </p>
 *
 */
public interface JointMapper extends BaseMapper<Joint> {

    List<JointVO> selectJointVOList();

}
