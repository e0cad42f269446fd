/*
 * Service contract for JkProduct entities that adds echo, which returns the JkProductVO detail
 * view for one product id.
 */
package cn.draravik.service;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.vo.JkProductVO;

import com.baomidou.mybatisplus.extension.service.IService;

public interface ProductService extends IService<JkProduct> {
    /**
     * 返显商品详情
     * @param id 商品id
     */
    JkProductVO echo(Integer id);
}
