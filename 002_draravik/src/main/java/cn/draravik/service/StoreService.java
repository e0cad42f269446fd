/*
 * MyBatis-Plus IService contract for JkStore entities, relying only on the inherited operations.
 */
package cn.draravik.service;

import cn.draravik.entity.po.JkStore;

import com.baomidou.mybatisplus.extension.service.IService;

public interface StoreService extends IService<JkStore> {

    // 没有添加自定义方法使用BaseMapper的方法完成数据库操作.
}
