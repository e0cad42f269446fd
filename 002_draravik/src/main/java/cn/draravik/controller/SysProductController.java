/*
 * Admin-only REST endpoints under /pc/product page, create, edit and delete products, manage
 * product types, and choose which products appear in the home carousel. Product types are SysDict
 * rows whose dict type is DictType.product's name, and a product points to its type by the dict
 * value (the type name). For that reason, adding or editing a product first checks that the type
 * exists, and a type cannot be deleted while any product still uses it. Carousel images are
 * ProductCarousel rows keyed by product id: "inner" rows hold a product's own gallery, while
 * setUpCarousel creates and removes "outer" rows. Every endpoint requires the ADMIN role.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.ProductCarousel;
import cn.draravik.entity.po.SysDict;
import cn.draravik.entity.vo.JkProductVO;
import cn.draravik.entity.vo.ProductReqVO;
import cn.draravik.entity.vo.ProductTypeVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.enums.DictType;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.ProductCarouselService;
import cn.draravik.service.ProductService;
import cn.draravik.service.SysDictService;
import cn.draravik.validatedGroup.DefaultGroup;
import cn.draravik.validatedGroup.UpdateGroup;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/product")
public class SysProductController {

    @Resource
    private SysDictService dictService;

    @Resource
    private ProductService productService;

    @Resource
    private ProductCarouselService carouselService;

    /**
     * Pages products using the UniPage paging numbers. When the query body is null, the whole
     * table is paged with no filter. Otherwise each condition below is added only when its boolean
     * argument is true.
     */
    @PostMapping("/list")
    @PreAuthorize("hasRole('ADMIN')")
    @SuppressWarnings("ALL")
    public Page<JkProduct> list(@RequestBody UniPage<ProductReqVO> uniPage) {
        Page<JkProduct> page = new Page<>();
        page.setCurrent(uniPage.getCurrentPage());
        page.setSize(uniPage.getPageSize());
        ProductReqVO queryBody = uniPage.getQueryBody();
        if (Objects.isNull(queryBody)) {
            return productService.page(page, null);
        }
        LambdaQueryWrapper<JkProduct> wrapper = new LambdaQueryWrapper<>();
        // Type and status must match exactly and the name matches with like; a blank value drops
        // its filter. stockType picks one stock rule: "0" gives stock = 0, "1" gives stock > 0,
        // and "2" gives stock < 100. Any other value, or null, adds no stock condition.
        wrapper.eq(StringUtils.isNotBlank(queryBody.getProductType()), JkProduct::getProductType, queryBody.getProductType())
                .eq(StringUtils.isNotBlank(queryBody.getStatus()),JkProduct::getProductStatus,queryBody.getStatus())
                .eq("0".equals(queryBody.getStockType()),JkProduct::getProductStock,0)
                .gt("1".equals(queryBody.getStockType()),JkProduct::getProductStock,0)
                .lt("2".equals(queryBody.getStockType()),JkProduct::getProductStock,100)
                .like(StringUtils.isNotBlank(queryBody.getProductName()),JkProduct::getProductName,queryBody.getProductName());
        return productService.page(page, wrapper);
    }

    /**
     * 增加商品
     */
    @PostMapping("/addProduct")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean addProduct(@Validated(DefaultGroup.class) @RequestBody JkProductVO productVO) {
        // The requested type must be an existing product-type dict value. Otherwise a
        // ServiceException aborts the call before anything is written.
        SysDict one = dictService
                .getOne(new LambdaQueryWrapper<SysDict>()
                        .eq(SysDict::getDictType, DictType.product.name())
                        .eq(SysDict::getDictValue, productVO.getProductType()));
        if (Objects.isNull(one)) {
            throw new ServiceException("不存在此商品类型");
        }
        JkProduct product = new JkProduct();
        // Copies properties with matching names from the VO onto a new entity. The carousel list
        // stays on the VO and is handled separately.
        BeanUtils.copyProperties(productVO, product);
        List<ProductCarousel> productCarousels = productVO.getProductCarousels();
        // The first carousel image becomes the product's main image. With a null or empty list,
        // productImage keeps whatever value was copied from the VO.
        if (CollectionUtils.isNotEmpty(productCarousels)) {
            product.setProductImage(productCarousels.get(0).getImageUrl());
        }
        // The product is saved before the carousel rows because each row needs
        // product.getProductId(). That value is expected to be filled in by the insert.
        productService.save(product);
        if (CollectionUtils.isNotEmpty(productCarousels)) {
            productCarousels.forEach(s -> {
                s.setProductId(product.getProductId());
                // "inner" marks these rows as the product's own gallery, which keeps them apart
                // from the "outer" home-carousel rows written by setUpCarousel.
                s.setType("inner");
            });
            carouselService.saveBatch(productCarousels);
        }
        return true;
    }


    @PostMapping("/editProduct")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean editProduct(@Validated(UpdateGroup.class) @RequestBody JkProductVO vo) {
        // Repeats addProduct's type check, so an edit cannot move a product to a type that does
        // not exist.
        SysDict one = dictService
                .getOne(new LambdaQueryWrapper<SysDict>()
                        .eq(SysDict::getDictType, DictType.product.name())
                        .eq(SysDict::getDictValue, vo.getProductType()));
        if (Objects.isNull(one)) {
            throw new ServiceException("不存在此商品类型");
        }
        JkProduct product = new JkProduct();
        BeanUtils.copyProperties(vo, product);
        List<ProductCarousel> productCarousels = vo.getProductCarousels();
        if (CollectionUtils.isNotEmpty(productCarousels)) {
            product.setProductImage(productCarousels.get(0).getImageUrl());
        }
        productService.updateById(product);
        // Carousel rows are replaced only when a non-empty list is sent. A null or empty list
        // leaves the stored images as they are.
        if (CollectionUtils.isNotEmpty(productCarousels)) {
            // Deletes every carousel row of this product, of either type, before the new list is
            // inserted as "inner" rows.
            carouselService.remove(new LambdaQueryWrapper<ProductCarousel>()
                    .eq(ProductCarousel::getProductId, product.getProductId()));
            productCarousels.forEach(s -> {
                s.setProductId(product.getProductId());
                s.setType("inner");
            });
            carouselService.saveBatch(productCarousels);
        }
        return true;
    }

    @PostMapping("/echoEditProduct")
    @PreAuthorize("hasRole('ADMIN')")
    public JkProductVO echoEditProduct(@RequestParam("id") Integer id) {
        return productService.echo(id);
    }

    /**
     * A GET endpoint, so UniPage is bound from query parameters rather than a body. It pages the
     * product-type dict rows, filtering on an exact status and on a type name that contains
     * typeName.
     */
    @GetMapping("/listType")
    @PreAuthorize("hasRole('ADMIN')")
    @SuppressWarnings("ALL")
    public Page<ProductTypeVO> listType(UniPage uniPage,
                                        @RequestParam(value = "status", required = false) String status,
                                        @RequestParam(value = "typeName", required = false) String typeName) {
        Page<SysDict> page = new Page<>();
        page.setSize(uniPage.getPageSize());
        page.setCurrent(uniPage.getCurrentPage());
        Page<SysDict> dictPage = dictService.page(page, new LambdaQueryWrapper<SysDict>()
                .eq(SysDict::getDictType, DictType.product.name())
                .eq(StringUtils.isNotBlank(status),SysDict::getStatus,status)
                .like(StringUtils.isNotBlank(typeName),SysDict::getDictValue,typeName));
        List<SysDict> list = dictPage.getRecords();
        List<ProductTypeVO> productTypeVOS = new ArrayList<>();
        // Converts each dict row into a ProductTypeVO, with the dict value exposed as typeName.
        list.forEach(s -> {
            ProductTypeVO vo = new ProductTypeVO();
            vo.setDictCode(s.getDictCode());
            vo.setPcDisplayImage(s.getPcDisplayImage());
            vo.setStatus(s.getStatus());
            vo.setTypeName(s.getDictValue());
            productTypeVOS.add(vo);
        });
        // The new page copies current, size and total from the dict query, so paging on the client
        // matches the converted records.
        Page<ProductTypeVO> productTypeVOPage = new Page<ProductTypeVO>();
        productTypeVOPage.setCurrent(dictPage.getCurrent());
        productTypeVOPage.setSize(dictPage.getSize());
        productTypeVOPage.setRecords(productTypeVOS);
        productTypeVOPage.setTotal(dictPage.getTotal());
        return productTypeVOPage;

    }

    @PostMapping("/addType")
    @PreAuthorize("hasRole('ADMIN')")
    public ResultData addType(@RequestBody ProductTypeVO vo) {
        if (StringUtils.isBlank(vo.getTypeName()) || StringUtils.isBlank(vo.getStatus())) {
            return ResultData.failure(ResultData.FAIL_CODE, "商品类型名称和状态不能为空");
        }
        // Rejects a name that is already used by another product type. This keeps type names
        // unique, which the getOne lookups in addProduct and editProduct depend on.
        SysDict one = dictService.getOne(new LambdaQueryWrapper<SysDict>().eq(SysDict::getDictType,DictType.product.name())
                .eq(SysDict::getDictValue, vo.getTypeName()));
        if(Objects.nonNull(one)){
            return ResultData.failure(ResultData.FAIL_CODE, "已存在该商品类型");
        }
        SysDict sysDict = new SysDict();
        sysDict.setDictType(DictType.product.name());
        sysDict.setDictValue(vo.getTypeName());
        sysDict.setPcDisplayImage(vo.getPcDisplayImage());
        sysDict.setStatus(vo.getStatus());
        dictService.save(sysDict);
        return ResultData.success();
    }

    @PostMapping("/editProductType")
    @PreAuthorize("hasRole('ADMIN')")
    public ResultData editProductType(@Valid @RequestBody ProductTypeVO vo) {
        // Excluding the row's own dictCode lets a type be saved again under its unchanged name.
        // Only a different row with the same name counts as a duplicate.
        SysDict one = dictService.getOne(new LambdaQueryWrapper<SysDict>()
                .eq(SysDict::getDictType, DictType.product.name())
                .eq(SysDict::getDictValue, vo.getTypeName())
                .ne(SysDict::getDictCode, vo.getDictCode()));
        if (Objects.nonNull(one)) {
            throw new ServiceException("已存在该商品类型");
        }
        // Builds a fresh entity that carries only the editable fields and forces the product dict
        // type.
        SysDict sysDict = new SysDict();
        sysDict.setDictValue(vo.getTypeName());
        sysDict.setDictCode(vo.getDictCode());
        sysDict.setPcDisplayImage(vo.getPcDisplayImage());
        sysDict.setStatus(vo.getStatus());
        sysDict.setDictType(DictType.product.name());
        dictService.updateById(sysDict);
        return ResultData.success();
    }

    @PostMapping("/deleteProductType/{dictCode}")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean deleteType(@PathVariable("dictCode") Integer dictCode) {
        // Loads the type by its code, then refuses the delete if any product's productType equals
        // the type's dict value.
        SysDict sysDict = dictService.getById(dictCode);
        if (Objects.isNull(sysDict)) {
            throw new ServiceException("不存在此商品类型");
        }
        List<JkProduct> products = productService.list(new LambdaQueryWrapper<JkProduct>()
                .eq(JkProduct::getProductType, sysDict.getDictValue()));
        if (CollectionUtils.isNotEmpty(products)) {
            throw new ServiceException("存在此类型的商品，请先删除商品");
        }
        // The dict-type condition means a code that belongs to some other dict type is not
        // deleted; in that case the call returns false.
        return dictService.remove(new LambdaQueryWrapper<SysDict>()
                .eq(SysDict::getDictType, DictType.product.name())
                .eq(SysDict::getDictCode, dictCode));
    }

    @PostMapping("/deleteProducts")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean deleteProducts(@RequestBody List<Integer> productIds) {
        // A null or empty id list returns false without touching the database.
        if (CollectionUtils.isEmpty(productIds)) {
            return false;

        }
        return productService.removeBatchByIds(productIds);
    }

    //首页轮播图设置
    @PostMapping("/setUpCarousel")
    @PreAuthorize("hasRole('ADMIN')")
    public boolean setUpCarousel(@RequestParam("productId") Integer productId, @RequestParam("isCarousel") Integer isCarousel) {
        // isCarousel 1 adds the product to the home carousel and 0 removes it; any other value
        // falls through and returns false. The limit counts products whose status is "上架" and
        // whose whetherCarousel is 1. With 3 such products, adding another throws before the
        // product is even looked up.
        if (isCarousel == 1) {
            //上架商品并且为轮播图的商品
            List<JkProduct> products = productService.list(new LambdaQueryWrapper<JkProduct>()
                    .eq(JkProduct::getProductStatus, "上架")
                    .eq(JkProduct::getWhetherCarousel, 1));
            if (products != null && products.size() >= 3) {
                throw new ServiceException("首页轮播图最多设置3张，请先移除一张再设置");
            }
            JkProduct jkProduct = productService.getById(productId);
            if (Objects.isNull(jkProduct)) {
                throw new ServiceException("此商品不存在");
            }
            jkProduct.setWhetherCarousel(1);
            productService.updateById(jkProduct);
            // The "outer" carousel row reuses the product's current main image as its picture.
            ProductCarousel carousel = new ProductCarousel();
            carousel.setProductId(productId);
            carousel.setImageUrl(jkProduct.getProductImage());
            carousel.setType("outer");
            return carouselService.save(carousel);
        } else if (isCarousel == 0) {
            //上架商品并且为轮播图的商品
            List<JkProduct> products = productService.list(new LambdaQueryWrapper<JkProduct>()
                    .eq(JkProduct::getProductStatus, "上架")
                    .eq(JkProduct::getWhetherCarousel, 1));
            // Removal goes ahead only when at least 2 flagged listed products exist, so one always
            // remains. For example, with a count of 1 the code skips to the exception below.
            if (products != null && products.size() >= 2) {
                JkProduct jkProduct = productService.getById(productId);
                if (Objects.isNull(jkProduct)) {
                    throw new ServiceException("此商品不存在");
                }
                jkProduct.setWhetherCarousel(0);
                productService.updateById(jkProduct);
                // Deletes only this product's "outer" rows, leaving its "inner" gallery images in
                // place.
                return carouselService.remove(new LambdaQueryWrapper<ProductCarousel>()
                        .eq(ProductCarousel::getProductId, productId)
                        .eq(ProductCarousel::getType, "outer"));
            }
            throw new ServiceException("至少保留一张轮播图");
        }
        return false;
    }

}
