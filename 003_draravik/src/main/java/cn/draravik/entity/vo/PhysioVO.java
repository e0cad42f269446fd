/*
 * A JkPhysio that serves as list filters and as a result row. It adds a search keyword, start and
 * end bounds as text, and the joined store name.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.JkPhysio;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 理疗师列表查询条件及结果(带门店名称)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PhysioVO extends JkPhysio {

    /**
     * 门店名称
     */
    private String storeName;

    /**
     * 身份证号、手机号或姓名
     */
    private String keyword;

    private String searchStartTime;

    private String searchEndTime;
}
