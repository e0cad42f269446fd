/*
 * MyBatis-Plus entity for table treat_parameter with an auto-increment id. Lombok @Data generates
 * accessors, equals/hashCode and toString, and every other column is kept as a String.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@TableName("treat_parameter")
@Data
public class TreatParameter {

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String symptomsName;

    private String acupoint;

    private String ul;

    private String pl;

    private String pw;

    private String fr;

    private String tl;

    private String part;

}
