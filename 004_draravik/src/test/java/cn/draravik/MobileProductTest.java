/*
 * Seeds products and carousel images through the mappers and checks the mobile catalogue endpoints
 * against them as a signed-in user. The four products share a random name prefix, so the name
 * filter returns just them. Their stock, status, price, sales and pick flag are chosen so that
 * each query's expected order or membership follows from one field. names and ids pull the
 * compared field out of each JSON record.
 */
package cn.draravik;

import static org.assertj.core.api.Assertions.assertThat;

import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.ProductCarousel;
import cn.draravik.mapper.JkProductMapper;
import cn.draravik.mapper.ProductCarouselMapper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Catalogue: products on sale and in stock, filtered and sorted; picks; carousels; one product.
 */
class MobileProductTest extends MobileTestBase {

    @Resource
    JkProductMapper productMapper;
    @Resource
    ProductCarouselMapper carouselMapper;

    @Test
    void catalogue() {
        String token = signIn();
        String name = unique();
        String type = unique();
        // Only cheap and dear can be listed, because the "下架" row and the zero-stock row are each
        // excluded by one field. Every name-filtered list below therefore holds just these two.
        JkProduct cheap = product(name + "a", type, "上架", 5, "10.00", 9, "true");
        JkProduct dear = product(name + "b", null, "上架", 2, "20.00", 3, "false");
        product(name + "c", type, "下架", 5, "5.00", 1, "false");
        product(name + "d", type, "上架", 0, "6.00", 1, "false");

        String list = "/mobileApp/product/list?currentPage=1&pageSize=10&product=" + name;
        // Price 20.00 against 10.00 orders dear then cheap when descending, and the reverse when
        // ascending. Sales of 9 against 3 put cheap first.
        assertThat(names(get(list + "&priceSort=desc", token))).containsExactly(dear.getProductName(), cheap.getProductName());
        assertThat(names(get(list + "&priceSort=asc", token))).containsExactly(cheap.getProductName(), dear.getProductName());
        assertThat(names(get(list + "&saleSort=desc", token))).containsExactly(cheap.getProductName(), dear.getProductName());
        // dear has no type, so filtering by the random type keeps only cheap.
        assertThat(names(get(list + "&dictValue=" + type, token))).containsExactly(cheap.getProductName());
        // The picks page is read with a large page size, since other products in the table may
        // also be flagged.
        assertThat(names(get("/mobileApp/product/getExquisite?currentPage=1&pageSize=100", token)))
                .contains(cheap.getProductName()).doesNotContain(dear.getProductName());

        // Both carousels belong to cheap. Only the "outer" one is expected in the general carousel
        // list, while the product page returns both in insert order.
        ProductCarousel outer = carousel(cheap, "outer");
        ProductCarousel inner = carousel(cheap, "inner");
        List<Integer> carousels = ids(get("/mobileApp/product/carousel", token).getJSONArray("data"));
        assertThat(carousels).contains(outer.getId()).doesNotContain(inner.getId());

        JSONObject one = get("/mobileApp/product/byId?productId=" + cheap.getProductId(), token).getJSONObject("data");
        assertThat(one.getString("productName")).isEqualTo(cheap.getProductName());
        assertThat(ids(one.getJSONArray("productCarousels"))).containsExactly(outer.getId(), inner.getId());
        // An unknown id still answers with a data object, just one without a productId.
        assertThat(get("/mobileApp/product/byId?productId=-1", token).getJSONObject("data").get("productId")).isNull();
    }

    private static List<String> names(JSONObject page) {
        JSONArray records = page.getJSONObject("data").getJSONArray("records");
        return records.stream().map(r -> ((JSONObject) r).getString("productName")).collect(Collectors.toList());
    }

    private static List<Integer> ids(JSONArray rows) {
        return rows.stream().map(r -> ((JSONObject) r).getInteger("id")).collect(Collectors.toList());
    }

    private JkProduct product(String name, String type, String status, int stock, String price, int sales, String exquisite) {
        JkProduct product = new JkProduct();
        product.setProductName(name);
        product.setProductType(type);
        product.setProductStatus(status);
        product.setProductStock(stock);
        product.setProductPrice(new BigDecimal(price));
        product.setSales(sales);
        product.setExquisite(exquisite);
        return saved(productMapper, product);
    }

    private ProductCarousel carousel(JkProduct product, String type) {
        ProductCarousel carousel = new ProductCarousel();
        carousel.setProductId(product.getProductId());
        carousel.setImageUrl("http://img/" + unique());
        carousel.setType(type);
        return saved(carouselMapper, carousel);
    }
}
