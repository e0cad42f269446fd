/*
 * Spring-registered service giving BusinessChannel records the generic MyBatis-Plus CRUD methods
 * through BusinessChannelMapper, with no custom logic.
 */
package cn.draravik.service.impl;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.mapper.BusinessChannelMapper;
import cn.draravik.service.BusinessChannelService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class BusinessChannelServiceImpl extends ServiceImpl<BusinessChannelMapper, BusinessChannel> implements BusinessChannelService {

}
