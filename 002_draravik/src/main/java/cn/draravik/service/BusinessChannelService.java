/*
 * MyBatis-Plus IService contract for BusinessChannel entities, adding no methods of its own.
 */
package cn.draravik.service;

import cn.draravik.entity.po.BusinessChannel;

import com.baomidou.mybatisplus.extension.service.IService;

public interface BusinessChannelService extends IService<BusinessChannel> {
}
