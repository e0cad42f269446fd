/*
 * Describes a store with a name, image, address, phone, type, status, coordinates, a huifuId and a
 * channelId.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 门店 (table jk_store).
 */
@Data
@TableName("jk_store")
public class JkStore implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String storeName;

    private String storeImage;

    private String address;

    private String contactTel;

    private String type;

    private String status;

    /**
     * Longitude and latitude are strings, so distance math needs them parsed to numbers first.
     */
    private String longitude;

    private String latitude;

    private String huifuId;

    private Integer channelId;
}
