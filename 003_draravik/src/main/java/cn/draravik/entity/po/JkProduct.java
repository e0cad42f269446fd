/*
 * Maps one jk_product row through MyBatis-Plus, with every constraint tied to a validation group
 * so a caller picks which checks run by naming a group.
 */
package cn.draravik.entity.po;

import cn.draravik.validatedGroup.DefaultGroup;
import cn.draravik.validatedGroup.UpdateGroup;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("jk_product")
public class JkProduct implements Serializable {

      private static final long serialVersionUID = 1L;

      /**
       * Only UpdateGroup checks this id, so a create validated with DefaultGroup alone may leave
       * it null for the database to assign.
       */
      @TableId(value = "product_id", type = IdType.AUTO)
      @NotNull(groups = UpdateGroup.class, message = "productId cannot be null")
      private Integer productId;

      @NotBlank(groups = DefaultGroup.class, message = "productName cannot be null")
      private String productName;

      @NotBlank(groups = DefaultGroup.class, message = "productType cannot be null")
      private String productType;

      private String productImage;

      /**
       * The message says the price cannot be empty; NotNull still lets zero or a negative price
       * through.
       */
      @NotNull(groups = DefaultGroup.class, message = "价格不能为空")
      private BigDecimal productPrice;

      private String productTags;

      private String productSort;

      private String productStatus;

      /**
       * NotNull only, so a stock of zero or below passes validation.
       */
      @NotNull(groups = DefaultGroup.class, message = "库存不能为空")
      private Integer productStock;

      private String exquisite;

      private Integer sales;

      private String details;

      private Integer whetherCarousel;





}
