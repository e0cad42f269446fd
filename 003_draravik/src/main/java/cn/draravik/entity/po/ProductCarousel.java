/*
 * Links one image URL to a product id, with a type of "inner" or "outer" that is matched as plain
 * text.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品轮播图 (table product_carousel).
 */
@Data
@TableName("product_carousel")
public class ProductCarousel implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer productId;

    /**
     * Stored as given; the URL is not checked or built here.
     */
    private String imageUrl;

    /**
     * inner 商品详情 / outer 首页
     */
    private String type;
}
