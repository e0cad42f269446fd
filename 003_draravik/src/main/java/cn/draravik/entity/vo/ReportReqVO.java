/*
 * Triage request in which painNumber is required under validation, while the two codes may be
 * absent.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 分诊: 疼痛部位编号(逗号分隔)及两题的 AI 判断码(000 为轻)
 */
@Data
public class ReportReqVO {

    @NotBlank(message = "painNumber cannot be null")
    private String painNumber;

    private String code1;

    private String code2;
}
