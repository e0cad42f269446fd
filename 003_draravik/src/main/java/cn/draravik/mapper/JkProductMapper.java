/*
 * Mapper for JkProduct rows that adds selectProductVO, which fetches one product's display detail
 * as a JkProductVO, bound in SQL as the named parameter id.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.vo.JkProductVO;

import org.apache.ibatis.annotations.Param;

public interface JkProductMapper extends UniBaseMapper<JkProduct> {

    /**
     * 返显商品详情
     *
     * @param id 商品ID
     * @return JkProductVO
     */
    JkProductVO selectProductVO(@Param("id") Integer id);
}
