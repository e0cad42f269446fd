/*
 * Maps one mobile_app_user_account row through MyBatis-Plus, tying a balance and member level to
 * mobileUserId, an Integer like MobileAppUser's key.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@TableName("mobile_app_user_account")
public class MobileAppUserAccount implements Serializable {
    private static final long serialVersionUID = 1L;

      @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer mobileUserId;

    /**
     * BigDecimal keeps the balance exact; with no constraint it may be null.
     */
    private BigDecimal accountBalance;

    private Integer memberLevel;
}
