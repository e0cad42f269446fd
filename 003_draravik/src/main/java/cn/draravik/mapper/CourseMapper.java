/*
 * Generic Course CRUD plus voPage, which fills CourseVO rows for the one page described by the
 * IPage argument, with the title bound as title.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.Course;
import cn.draravik.entity.vo.CourseVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 课程表 Mapper 接口
 * </p>
 *
 */
public interface CourseMapper extends BaseMapper<Course> {

    List<CourseVO> voPage(IPage<CourseVO> iPage,@Param("title") String title);
}
