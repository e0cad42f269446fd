/*
 * Extends an appointment with the physio name, store name and address, the booked time slot and a
 * mobile user id; equals and hashCode compare only these added fields, not the inherited ones.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.Appointments;
import cn.draravik.entity.po.TimeSlots;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 预约表
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AppointmentsVO5 extends Appointments {

    private static final long serialVersionUID = 103277923808175395L;
    private String physioName;
    private String storeName;
    private String storeAddress;
    private TimeSlots timeSlots;
    private Integer mobileUserId;

}
