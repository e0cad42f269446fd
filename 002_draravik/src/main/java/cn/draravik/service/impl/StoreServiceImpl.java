/*
 * Provides the generic MyBatis-Plus CRUD for JkStore records through StoreMapper; login uses its
 * getById.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.JkStore;
import cn.draravik.mapper.StoreMapper;
import cn.draravik.service.StoreService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class StoreServiceImpl extends ServiceImpl<StoreMapper, JkStore> implements StoreService {

}
