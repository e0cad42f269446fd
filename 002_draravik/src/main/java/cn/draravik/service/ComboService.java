package cn.draravik.service;

import cn.draravik.entity.po.Combo;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * Service for Combo; every operation comes from the MyBatis-Plus IService defaults.
 */
public interface ComboService extends IService<Combo> {
}
