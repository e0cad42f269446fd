/*
 * Provides the generic MyBatis-Plus CRUD for JkPhysio records through JkPhysioMapper, with no
 * custom methods.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.mapper.JkPhysioMapper;
import cn.draravik.service.PhysioService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class PhysioServiceImpl extends ServiceImpl<JkPhysioMapper, JkPhysio> implements PhysioService {

}
