/*
 * Pairs a generated id with a channel name. channelName maps to the column channel_name through
 * MyBatis-Plus's default camel-case to underscore naming.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 商户渠道 (table business_channel).
 */
@Data
@TableName("business_channel")
public class BusinessChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String channelName;
}
