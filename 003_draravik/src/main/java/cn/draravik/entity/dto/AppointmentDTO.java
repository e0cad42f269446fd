package cn.draravik.entity.dto;

import lombok.Data;

/**
 * 后台预约列表查询条件
 */
@Data
public class AppointmentDTO {

    private Long physioId;
}
