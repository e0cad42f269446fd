/*
 * Lombok @Data supplies accessors, equals and toString for the physio id, status and visit date.
 */
package cn.draravik.entity.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * 后台预约列表查询条件
 */
@Data
public class AppointmentDTO {

    private Long physioId;

    private String status;

    private LocalDate visitDate;
}
