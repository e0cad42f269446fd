/*
 * Stores one delivery address of a mobile user with a receiver name, phone, address text, a
 * default flag, and create and update times.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import org.springframework.format.annotation.DateTimeFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 移动端用户收货地址 (table mobile_user_address).
 */
@Data
@TableName("mobile_user_address")
public class MobileUserAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "address_id", type = IdType.AUTO)
    private Integer addressId;

    private Integer mobileUserId;

    private String receiverName;

    private String phone;

    private String address;

    /**
     * 0 默认地址, 1 非默认
     */
    private Integer defaultAddr;

    /**
     * Neither timestamp declares a fill strategy, so the writer or the column default supplies
     * them.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime createTime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime updateTime;
}
