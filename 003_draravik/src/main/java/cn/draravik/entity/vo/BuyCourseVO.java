/*
 * Request body for buying a course, checked by bean validation.
 */
package cn.draravik.entity.vo;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BuyCourseVO {

    @NotNull(message = "courseId cannot null")
    private Integer courseId;

    /**
     * NotBlank rejects null, empty and whitespace-only amounts, unlike NotNull on courseId.
     */
    @NotBlank(message = "amount cannot null")
    private String amount;

}
