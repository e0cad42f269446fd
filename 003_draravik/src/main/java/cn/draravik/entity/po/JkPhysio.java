/*
 * Maps one jk_physio row through MyBatis-Plus, holding a physio's profile, prices and booking
 * limit; Lombok supplies getters and setters, and createTime carries both request-binding and JSON
 * formats.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

@Getter
@Setter
@TableName("jk_physio")
public class JkPhysio implements Serializable {

      private static final long serialVersionUID = 1L;

      @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private Integer storeId;

    private String physioName;

    private String idcard;

    private String idcardImage;

    private String physioTel;

    private String physioGender;

    private String physioLevel;

    private String rejectReason;

    private Object rating;

    private Integer serviceOrderNum;

      /**
       * BigDecimal keeps both prices as exact decimals, avoiding the rounding a double would add.
       */
      private BigDecimal rebatePrice;

      private BigDecimal appointmentPrice;

      /**
       * No bounds are checked here, so zero or a negative count can be stored.
       */
      private Integer maxBookingsPerSlot;

      private String beGoodAt;

      private String address;

      private String credentials;

      private String headShot;

      private String status;

      private Integer audit;

      /**
       * DateTimeFormat parses this pattern from request parameters, and JsonFormat makes Jackson
       * read and write the same pattern.
       */
      @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
      @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
      private LocalDateTime createTime;






}
