/*
 * A JkStore used either as list filters with a keyword, or as a new store together with the
 * username and password of its login account. Equality includes JkStore's fields.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.JkStore;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店查询条件, 或新增门店及其登录账号
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class JkStoreReqVO extends JkStore {

    /**
     * 门店名称、地址或联系电话
     */
    private String keyword;

    /**
     * 门店登录账号
     */
    private String username;

    private String password;
}
