/*
 * Request to ship devices, listed by id, out to a store, to a person by phone number, or to an
 * agent.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import java.util.List;

/**
 * 设备出库: 出库到门店、个人(手机号)或代理商
 */
@Data
public class DeviceOutboundVO {

    private List<String> deviceIds;

    private Integer storeId;

    private String phoneNumber;

    private Integer agentId;
}
