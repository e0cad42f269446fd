/*
 * Drives the admin product endpoints under BASE: product types stored as dictionary rows, products
 * with carousel images, and the rules tying them together. The first test runs in a fixed order.
 * The type must exist before a product names it, and the type can be deleted only after that
 * product is gone. The remaining tests check the refusals: an unknown type, missing fields, and
 * store users answered with 403.
 */
package cn.draravik;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.ProductCarousel;
import cn.draravik.entity.po.SysDict;
import cn.draravik.service.ProductCarouselService;
import cn.draravik.service.ProductService;
import cn.draravik.service.SysDictService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Products, carousels and product types, then a type still in use.
 */
class ProductTest extends AdminTestBase {

    private static final String BASE = "/pc/product/";

    @Resource
    ProductService productService;

    @Resource
    ProductCarouselService carouselService;

    @Resource
    SysDictService dictService;

    @Test
    void adminManagesTypesProductsAndCarousels() throws Exception {
        String admin = token("admin", "admin123");
        String type = uniqueName();
        call(json(post(BASE + "addType"), "{\"typeName\":\"" + type + "\",\"status\":\"1\"}"), admin).andExpect(jsonPath("$.code").value(200));
        call(json(post(BASE + "addType"), "{\"typeName\":\"" + type + "\",\"status\":\"1\"}"), admin).andExpect(jsonPath("$.message").value("已存在该商品类型"));
        // Types are stored as SysDict rows with the type name as dictValue. The dictCode read here
        // is the key that the edit and delete calls use.
        Integer dictCode = dictService.getOne(new LambdaQueryWrapper<SysDict>().eq(SysDict::getDictValue, type)).getDictCode();
        // Switches the type's status to 0. The response is ignored, and the listing below confirms
        // the change.
        call(json(post(BASE + "editProductType"), "{\"dictCode\":" + dictCode + ",\"typeName\":\"" + type + "\",\"status\":\"0\"}"), admin);
        call(get(BASE + "listType").param("typeName", type), admin)
                .andExpect(jsonPath("$.data.records[0].dictCode").value(dictCode))
                .andExpect(jsonPath("$.data.records[0].status").value("0"));

        String name = uniqueName();
        // Of the two carousel images, a.png, the first, must become the product's main image, as
        // checked just after.
        call(json(post(BASE + "addProduct"), "{\"productName\":\"" + name + "\",\"productType\":\"" + type
                + "\",\"productPrice\":88,\"productStock\":0,\"productStatus\":\"上架\",\"productCarousels\":[{\"imageUrl\":\"a.png\"},{\"imageUrl\":\"b.png\"}]}"), admin)
                .andExpect(jsonPath("$.data").value(true));
        JkProduct product = productService.getOne(new LambdaQueryWrapper<JkProduct>().eq(JkProduct::getProductName, name));
        assertThat(product.getProductImage()).isEqualTo("a.png");
        // Filtering by this type with stockType 0 must return the new product, whose stock was set
        // to 0.
        call(json(post(BASE + "list"), "{\"queryBody\":{\"productType\":\"" + type + "\",\"stockType\":\"0\"}}"), admin)
                .andExpect(jsonPath("$.data.records[0].productId").value(product.getProductId()));
        call(post(BASE + "echoEditProduct").param("id", product.getProductId().toString()), admin)
                .andExpect(jsonPath("$.data.productName").value(name))
                .andExpect(jsonPath("$.data.productCarousels[*].imageUrl").value(contains("a.png", "b.png")));
        // Editing with a single carousel c.png replaces both earlier images and makes c.png the
        // main image.
        call(json(post(BASE + "editProduct"), "{\"productId\":" + product.getProductId() + ",\"productType\":\"" + type
                + "\",\"productCarousels\":[{\"imageUrl\":\"c.png\"}]}"), admin);
        call(post(BASE + "echoEditProduct").param("id", product.getProductId().toString()), admin)
                .andExpect(jsonPath("$.data.productImage").value("c.png"))
                .andExpect(jsonPath("$.data.productCarousels[*].imageUrl").value(contains("c.png")));

        // isCarousel 1 must leave exactly one outer carousel row for the product. isCarousel 0 is
        // then refused with the keep-at-least-one message.
        call(post(BASE + "setUpCarousel").param("productId", product.getProductId().toString()).param("isCarousel", "1"), admin)
                .andExpect(jsonPath("$.data").value(true));
        assertThat(carouselService.count(new LambdaQueryWrapper<ProductCarousel>()
                .eq(ProductCarousel::getProductId, product.getProductId()).eq(ProductCarousel::getType, "outer"))).isEqualTo(1);
        call(post(BASE + "setUpCarousel").param("productId", product.getProductId().toString()).param("isCarousel", "0"), admin)
                .andExpect(jsonPath("$.message").value("至少保留一张轮播图"));

        // Deleting the type fails while a product uses it. After deleteProducts, which takes a
        // JSON array of ids, the same delete succeeds and the dictionary row is gone.
        call(post(BASE + "deleteProductType/" + dictCode), admin).andExpect(jsonPath("$.message").value("存在此类型的商品，请先删除商品"));
        call(json(post(BASE + "deleteProducts"), "[" + product.getProductId() + "]"), admin).andExpect(jsonPath("$.data").value(true));
        call(post(BASE + "deleteProductType/" + dictCode), admin).andExpect(jsonPath("$.data").value(true));
        assertThat(dictService.getById(dictCode)).isNull();
    }

    @Test
    void productNeedsAKnownTypeAndItsFieldsAndAnAdmin() throws Exception {
        String admin = token("admin", "admin123");
        // A type name that has no dictionary row gets the unknown-type message.
        call(json(post(BASE + "addProduct"), "{\"productName\":\"x\",\"productType\":\"" + uniqueName() + "\",\"productPrice\":1,\"productStock\":1}"), admin)
                .andExpect(jsonPath("$.message").value("不存在此商品类型"));
        // A body with only productType fails validation, with data holding three entries.
        call(json(post(BASE + "addProduct"), "{\"productType\":\"x\"}"), admin)
                .andExpect(jsonPath("$.data.length()").value(3));
        // A store user is refused the admin product listing with 403.
        call(json(post(BASE + "list"), "{}"), token(newStoreUser().getUsername(), PASSWORD)).andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void onlyAnAdminSetsUpTheCarousel() throws Exception {
        // A store user gets 403 here even with productId -1.
        call(post(BASE + "setUpCarousel").param("productId", "-1").param("isCarousel", "1"), token(newStoreUser().getUsername(), PASSWORD))
                .andExpect(jsonPath("$.code").value(403));
    }
}
