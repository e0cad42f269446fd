package cn.draravik.entity.vo;

import lombok.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All filters are optional. The list defaults to empty, not null, so callers can add to it
 * directly. Both string and Date forms of the time range exist, so callers must keep them
 * consistent.
 */
@Data
public class OrderReqVO {
    /**
     * 订单状态 默认空不限制
     */
    private String status;
    /**
     * 检索关键字
     */
    private String keyword;
    /**
     * 门店id 默认空不限制
     */
    private Integer storeId;
    /**
     * 开始时间索引
     */
    private String searchStartTime;
    /**
     * 结束时间索引
     */
    private String searchEndTime;

    /**
     * 开始时间索引
     */
    private Date searchStartTimeDt;
    /**
     * 结束时间索引
     */
    private Date searchEndTimeDt;
    /**
     * 订单类型
     */
    private String orderType;
    /**
     * 配送方式
     */
    private String deliveryWay;

    /**
     * 下单方式
     mobileApp 手机前端小程序
     xueqiuRecord 健康档案雪球 下单记录
     */
    private String orderChannel;

    /**
     * 售后状态 单个状态
     */
    private Integer afterSaleStatus;

    /**
     * 售后状态 多个状态
     */
    private List<Integer> afterSaleStatusList = new ArrayList<>();
}
