/*
 * Extends a device with query fields for keyword, outbound status, sort field, sort direction and
 * a device id list; equals and hashCode include the inherited device fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.Device;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceVO extends Device {

    private String keyword;

    private Integer outboundStatus;

    private String sort;

    private String beDesc = "1";

    private List<String> deviceIds;
}
