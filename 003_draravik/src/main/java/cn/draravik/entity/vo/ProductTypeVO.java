/*
 * A product type from the dictionary named product. Only dictCode is mandatory.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import javax.validation.constraints.NotNull;

/**
 * 商品类型(字典 product)
 */
@Data
public class ProductTypeVO {

    /**
     * Checked only where the body is validated; a missing code fails with this message.
     */
    @NotNull(message = "dictCode cannot be null")
    private Integer dictCode;

    private String typeName;

    private String pcDisplayImage;

    private String status;
}
