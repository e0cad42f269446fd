/*
 * Extends a store record with its system user and business channel objects for one response;
 * equals and hashCode cover inherited store fields too.
 */
package cn.draravik.entity.vo;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysUser;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class JkStoreResVO extends JkStore {

    private SysUser sysUser;

    private BusinessChannel businessChannel;
}
