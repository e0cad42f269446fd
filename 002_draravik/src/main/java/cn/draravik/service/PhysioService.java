/*
 * MyBatis-Plus IService contract for JkPhysio entities, adding no methods of its own.
 */
package cn.draravik.service;

import cn.draravik.entity.po.JkPhysio;

import com.baomidou.mybatisplus.extension.service.IService;

public interface PhysioService extends IService<JkPhysio> {
}
