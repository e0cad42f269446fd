/*
 * MyBatis-Plus entity for table recharge_package with an auto-increment id. Lombok @Data generates
 * accessors, toString and equals/hashCode, and BigDecimal equality makes 10.0 and 10.00 unequal.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

@TableName("recharge_package")
@Data
public class RechargePackage {

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private BigDecimal rechargePrice;

    private BigDecimal giftPrice;

    private Integer memberLevel;
}
