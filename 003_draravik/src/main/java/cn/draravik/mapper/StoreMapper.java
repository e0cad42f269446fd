/*
 * Mapper for JkStore rows; ChildStoreService reads stores through it by id.
 */
package cn.draravik.mapper;

import cn.draravik.entity.po.JkStore;

public interface StoreMapper extends UniBaseMapper<JkStore> {
}
