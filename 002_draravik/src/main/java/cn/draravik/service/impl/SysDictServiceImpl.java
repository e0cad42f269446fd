/*
 * Provides the generic MyBatis-Plus CRUD for SysDict records through SysDictMapper, with no custom
 * methods.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.SysDict;
import cn.draravik.mapper.SysDictMapper;
import cn.draravik.service.SysDictService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class SysDictServiceImpl extends ServiceImpl<SysDictMapper, SysDict> implements SysDictService {

}
