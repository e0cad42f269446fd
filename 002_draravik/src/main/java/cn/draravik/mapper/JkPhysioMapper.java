/*
 * MyBatis-Plus mapper for JkPhysio rows, with all CRUD inherited through UniBaseMapper.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.JkPhysio;

public interface JkPhysioMapper extends UniBaseMapper<JkPhysio> {
}
