package cn.draravik.entity.vo;

import lombok.Data;

import java.util.List;

/**
 * 省
 */
@Data
public class ProvinceNode {
    /**
     * 区域代码
     */
    private String c;
    /**
     * 区域名称
     */
    private String n;
    /**
     * 下级地区
     */
    private List<ProvinceNode> ch;
}
