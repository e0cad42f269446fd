/*
 * Common parent for this project's mappers, adding nothing to MyBatis-Plus BaseMapper.
 */
package cn.draravik.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface UniBaseMapper<T> extends BaseMapper<T> {

}
