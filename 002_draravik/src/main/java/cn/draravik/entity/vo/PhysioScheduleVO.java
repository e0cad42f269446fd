/*
 * Lombok-generated data holder with two string fields, m1 and m2.
 */
package cn.draravik.entity.vo;

import lombok.Data;

@Data
public class PhysioScheduleVO {

    private String m1;

    private String m2;
}
