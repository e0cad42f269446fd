/*
 * Maps one huifu_data row through MyBatis-Plus with Lombok getters and setters; it has no
 * validation annotations, so any field may be null when saved.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("huifu_data")
public class HuifuData implements Serializable {
    private static final long serialVersionUID = 1L;

      @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String dataType;

    private String uboIdDocType;

    private String uboIdDocCopy;

    private String uboIdDocCopyBack;

    private String uboIdDocName;

    private String uboIdDocNumber;

    private String uboIdDocAddress;

    /**
     * Both period bounds are kept as raw strings, so nothing here parses, checks or orders them.
     */
    private String uboPeriodBegin;

    private String uboPeriodEnd;

    private String name;

    /**
     * Kept as a String, so leading zeros and a plus sign survive as typed.
     */
    private String mobile;

    /**
     * Held as String: an 18-character ID card number is beyond any int and may end in X.
     */
    private String idCardNumber;

    private String contactType;


}
