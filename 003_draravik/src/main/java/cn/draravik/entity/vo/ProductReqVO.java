/*
 * Filters for the product list: type, status, stock band and product name, all passed as text.
 */
package cn.draravik.entity.vo;

import lombok.Data;

/**
 * 商品列表查询条件
 */
@Data
public class ProductReqVO {

    private String productType;

    private String status;

    /**
     * 0 无库存, 1 有库存, 2 库存不足100
     */
    private String stockType;

    private String productName;
}
