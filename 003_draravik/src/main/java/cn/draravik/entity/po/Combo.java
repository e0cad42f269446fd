/*
 * Maps a row of the combo table; Lombok's @Data generates the getters, setters, equals, hashCode
 * and toString from the fields.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

@Data
@TableName("combo")
public class Combo {
    /**
     * comboId is filled by database auto-increment on insert.
     */
    @TableId(value = "combo_id", type = IdType.AUTO)
    private Integer comboId;
    private String deviceId;
    private String comboName;
    private Integer comboDuration;
    private BigDecimal comboPrice;
    private String image;

    private Integer channelId;
}
