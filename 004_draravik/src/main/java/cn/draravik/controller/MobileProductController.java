/*
 * Serves the mobile app's product pages. It returns a filtered, sortable page of listed products
 * in stock, a page of products flagged as exquisite, the carousel images of type "outer", and one
 * product with its own carousel images. Every endpoint builds a MyBatis-Plus lambda query and
 * hands it to ProductService or ProductCarouselService. The controller keeps no other state.
 */
package cn.draravik.controller;

import cn.draravik.constant.UniConstant;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.ProductCarousel;
import cn.draravik.entity.vo.JkProductVO;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.service.ProductService;
import cn.draravik.service.ProductCarouselService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/product")
public class MobileProductController {

    @Resource
    private ProductService productService;

    @Resource
    private ProductCarouselService carouselService;

    /**
     * @description: 获取所有上架且有库存的商品列表
     * @params: null
     */
    @GetMapping("/list")
    public Page<JkProduct> list(UniPage uniPage,
                                @RequestParam(value = "dictValue", required = false)String dictValue,
                                @RequestParam(value = "product", required = false)String product,
                                @RequestParam(value = "priceSort",required = false)String priceSort,
                                @RequestParam(value = "saleSort",required = false)String saleSort) {
        Page<JkProduct> page = new Page<>();
        // Both the current page and the page size are taken from UniPage here.
        page.setCurrent(uniPage.getCurrentPage().intValue());
        page.setSize(uniPage.getPageSize().intValue());
        // Any value other than exactly "desc" sorts ascending, so "asc", "DESC" or an unknown
        // value all give ascending order.
        boolean priceAscending = !"desc".equals(priceSort);
        boolean salesAscending = !"desc".equals(saleSort);
        // The listed status and a stock above zero always apply. Type, name and the two sorts are
        // added only when their parameter is non-blank, and price ordering comes before sales
        // ordering when both are given.
        return productService.page(page, new LambdaQueryWrapper<JkProduct>()
                                                            .eq(JkProduct::getProductStatus, "上架")
                                                             .eq(StringUtils.isNotBlank(dictValue),JkProduct::getProductType, dictValue)
                                                             .like(StringUtils.isNotBlank(product),JkProduct::getProductName, product)
                                                             .gt(JkProduct::getProductStock,0)
                                                            .orderBy(StringUtils.isNotBlank(priceSort),priceAscending,JkProduct::getProductPrice)
                                                            .orderBy(StringUtils.isNotBlank(saleSort),salesAscending,JkProduct::getSales));

    }

    /**
     * @description:能获取到精品推荐的商品
     * @params: null
     */
    @GetMapping("/getExquisite")
    public Page<JkProduct> listExquisite(UniPage uniPage) {
        // Paging settings come from UniPage.getPage() instead of being built field by field as in
        // list.
        Page<JkProduct> page = uniPage.getPage();
        return productService.page(page,new LambdaQueryWrapper<JkProduct>()
                .eq(JkProduct::getExquisite,UniConstant.CONST_TRUE));
    }



    /**
     * @description: 获取type=outer的轮播图
     * @params: null
     */
    @GetMapping("/carousel")
    public List<ProductCarousel> getCarousel(){
        // This endpoint filters on the type column only; per-product carousel rows are fetched by
        // product id in byId.
        return carouselService.list(new LambdaQueryWrapper<ProductCarousel>().eq(ProductCarousel::getType,"outer"));
    }

    /**
     * @description: 通过id找到商品及其轮播图
     * @params: null
     */
    @GetMapping("/byId")
    public JkProductVO byId(@RequestParam("productId") Integer productId){
        JkProduct jkProduct = productService.getById(productId);
        // A missing product yields an empty VO rather than null, and the carousel query is
        // skipped.
        if(Objects.isNull(jkProduct)) {
            return new JkProductVO();
        }
        List<ProductCarousel> list = carouselService.list(new LambdaQueryWrapper<ProductCarousel>()
                .eq(ProductCarousel::getProductId, productId));
        JkProductVO jkProductVO = new JkProductVO();
        // Copies the product's same-named properties, then attaches its carousel rows, which may
        // be an empty list.
        BeanUtils.copyProperties(jkProduct,jkProductVO);
        jkProductVO.setProductCarousels(list);
        return jkProductVO;
    }

}
