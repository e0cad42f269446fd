/*
 * Holds a past-history text and a list of strings, with accessors, equals, hashCode and toString
 * generated by Lombok.
 */
package cn.draravik.entity.vo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class RegulationVO {

    private static final long serialVersionUID = 1858390286951957977L;

    // 过去病史
    private String pastHistory;
    // 舌、脉、现病史
    private List<String> numbers;

}
