/*
 * Product service with the generic MyBatis-Plus CRUD for JkProduct plus one read that returns a
 * view object.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.vo.JkProductVO;
import cn.draravik.mapper.JkProductMapper;
import cn.draravik.service.ProductService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProductServiceImpl extends ServiceImpl<JkProductMapper, JkProduct> implements ProductService {

    private static final Logger log = LoggerFactory.getLogger(ProductServiceImpl.class);

    @Resource
    private JkProductMapper productMapper;

    /**
     * Delegates to the mapper's selectProductVO, so the fields filled and the result for an
     * unknown id depend on that query.
     */
    @Override
    public JkProductVO echo(Integer id) {
        return productMapper.selectProductVO(id);
    }
}
