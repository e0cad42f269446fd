/*
 * Carries a request sequence id, a date, a price as text and a description.
 */
package cn.draravik.entity.dto;

import lombok.Data;

@Data
public class PlaceOrderCommonDTO {
    private String reqSeqId;
    private String price;
    private String reqDate;
    private String describe;
}
