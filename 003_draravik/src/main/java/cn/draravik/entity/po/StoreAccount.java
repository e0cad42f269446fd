/*
 * MyBatis-Plus entity for table store_account, holding a storeId and four BigDecimal amounts under
 * an auto-increment id. Lombok @Data generates accessors, toString and a scale-sensitive
 * equals/hashCode.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

@TableName("store_account")
@Data
public class StoreAccount {

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer storeId;

    private BigDecimal balance;

    private BigDecimal availableBalance;

    private BigDecimal freezeBalance;

    private BigDecimal controlAmount;

}
