/*
 * Pairs a list of device ids with shared configuration values and an upgrade switch.
 */
package cn.draravik.entity.vo;

import java.util.List;

import lombok.Data;

@Data
public class DeviceConfigVO {

    private List<String> deviceIds;

    private String cf;

    private String wm;

    private String canUse;

    private Integer upgradeSwitch;

}
