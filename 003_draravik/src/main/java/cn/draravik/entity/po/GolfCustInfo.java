/*
 * Maps one golf_cust_info row through MyBatis-Plus; its constraints are checked only when a
 * validator runs, not on each setter call.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@TableName("golf_cust_info")
public class GolfCustInfo implements Serializable {
    private static final long serialVersionUID = 1L;

      /**
       * AUTO leaves the id to the database, so it stays null on a new object until an insert fills
       * it.
       */
      @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * NotBlank also rejects an empty or whitespace-only name; the NotNull fields below reject only
     * null, so an age of 0 passes.
     */
    @NotBlank(message = "custName cannot be null")
    private String custName;

    @NotNull(message = "gender cannot be null")
    private Integer gender;

    @NotNull(message = "age cannot be null")
    private Integer age;

    @NotBlank(message = "phoneNumber cannot be null")
    private String phoneNumber;

    @NotNull(message = "golfingAge cannot be null")
    private Integer golfingAge;

    @NotNull(message = "weekFrequency cannot be null")
    private Integer weekFrequency;


}
