/*
 * Maps one mobile_app_user row through MyBatis-Plus, keeping login identity, profile, health
 * assessment, points, and first store and physio ids in one flat record with no validation
 * constraints.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated toString lists every field, and id stays null on a new object until the AUTO
 * insert fills it.
 */
@Getter
@Setter
@ToString
@TableName("mobile_app_user")
public class MobileAppUser implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable across recompiles while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

/**
 * 用户id(主键)
 */
@TableId(value = "id", type = IdType.AUTO)
private Integer id;

/**
 * 小程序openid
 */
private String openid;

/**
 * 用户手机号
 */
private String phoneNumber;

/**
 * 用户昵称
 */
private String nickname;

/**
 * 头像地址
 */
private String avatar;

/**
 * 疼痛编号
 */
private String painNumber;

/**
 * 年龄
 */
private Integer age;

/**
 * 身高
 */
private Double height;

/**
 * 体重
 */
private Double weight;

/**
 * 病症
 */
private String symptom;

/**
 * 积分
 */
private Integer points;

/**
 * 是否会员
 */
private Integer hasMember;

/**
 * 治疗方案
 */
private String therapy;

/**
 * 4s评级
 */
private Integer foursRating;

/**
 * 评级结果
 */
private String evaluationResult;

/**
 * 用户类型
 */
private String userType;

/**
 * 性别
 */
private Integer gender;

/**
 * 是否有免费试用
 */
private Integer freeTrial;

/**
 * 首个门店id
 */
private Integer firstStoreId;

/**
 * 首个理疗师id
 */
private Integer firstPhysioId;

/**
 * 创建时间
 */
private LocalDateTime createTime;



}
