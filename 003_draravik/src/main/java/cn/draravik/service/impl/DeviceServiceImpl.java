/*
 * Returns one page of devices filtered and sorted from a DeviceVO query, then fills two display
 * fields on each record: an expiry day computed from the remaining days, and the name of the
 * owning store. A filter is added only for a criterion that is present, so a query with no
 * criteria adds no conditions.
 */
package cn.draravik.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.vo.DeviceVO;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.StoreMapper;
import cn.draravik.service.DeviceService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DeviceServiceImpl extends ServiceImpl<DeviceMapper, Device> implements DeviceService {

    private static final Logger log = LoggerFactory.getLogger(DeviceServiceImpl.class);

    @Resource
    private DeviceMapper deviceMapper;

    @Resource
    private StoreMapper storeMapper;

    @Override
    public Page<Device> listPage(UniPage<DeviceVO> uniPage) {
        Page<Device> page = uniPage.getPage();
        LambdaQueryWrapper<Device> queryWrapper = uniPage.buildQueryWrapper(query -> {

            LambdaQueryWrapper<Device> wrapper = new LambdaQueryWrapper<>();
            boolean hasKeyword = StringUtils.isNotBlank(query.getKeyword());

            // Each eq with a boolean first argument is skipped when that argument is false, so
            // null ids and blank strings do not filter. outboundStatus 1 keeps devices that have
            // an outbound time, 0 keeps those without, and other values add no filter.
            wrapper.eq(query.getStoreId()!=null,Device::getStoreId,query.getStoreId())
                    .eq(StringUtils.isNotBlank(query.getStatus()),Device::getStatus,query.getStatus());

            // 出货状态
            if(query.getOutboundStatus()!=null&&query.getOutboundStatus()==1){
                // 出货
                wrapper.isNotNull(Device::getOutboundTime);
            }
            // 出货状态
            if(query.getOutboundStatus()!=null&&query.getOutboundStatus()==0){
                // 未出货
                wrapper.isNull(Device::getOutboundTime);
            }
            // 运营状态
            if(query.getOperatingStatus()!=null){
               wrapper.eq(Device::getOperatingStatus,query.getOperatingStatus());
            }

            // Exact matches on the cf, wm, hw, sw and cr columns, each only when given;
            // upgradeSwitch filters whenever it is not null.
            wrapper.eq(StringUtils.isNotBlank(query.getCf()),Device::getCf,query.getCf());
            wrapper.eq(StringUtils.isNotBlank(query.getWm()),Device::getWm,query.getWm());
            wrapper.eq(StringUtils.isNotBlank(query.getHw()),Device::getHw,query.getHw());
            wrapper.eq(StringUtils.isNotBlank(query.getSw()),Device::getSw,query.getSw());
            wrapper.eq(StringUtils.isNotBlank(query.getCr()),Device::getCr,query.getCr());
            wrapper.eq(query.getUpgradeSwitch()!=null, Device::getUpgradeSwitch,query.getUpgradeSwitch());

            // Grouped inside and(...) so the OR stays in parentheses: keyword X matches rows whose
            // muid or deviceId equals X, still joined by AND to every other filter.
            wrapper.and(hasKeyword,w->w.eq(hasKeyword,Device::getMuid,query.getKeyword()).or()
                    .eq(hasKeyword,Device::getDeviceId,query.getKeyword()));

            // Sort key i orders by iccid and r by rechargeCount, descending only when beDesc is
            // "1"; any other key adds no ordering.
            if (StringUtils.isNotBlank(query.getSort())) {
                // i iccid
                if (query.getSort().equals("i")) {
                    if ("1".equals(query.getBeDesc())) {
                        wrapper.orderByDesc(Device::getIccid);
                    } else {
                        wrapper.orderByAsc(Device::getIccid);
                    }
                }
                // r 充值次数
                else if (query.getSort().equals("r")) {
                    if ("1".equals(query.getBeDesc())) {
                        wrapper.orderByDesc(Device::getRechargeCount);
                    } else {
                        wrapper.orderByAsc(Device::getRechargeCount);
                    }
                }
            }
            return wrapper;
        });

        Page<Device> devicePage = deviceMapper.selectPage(page, queryWrapper);
        // 设置归属信息和到期时间
        List<Device> records = devicePage.getRecords();
        for (Device record : records) {
            if (record==null) {
                continue;
            }
            // 设置到期时间
            if (record.getPaymentMethod()!=null&&record.getPaymentMethod()==1&&record.getSurplus()!=null
                    &&record.getSurplus()>0
            ) {
                // 计算到期时间，当前时间+surplus
                DateTime dateTime = DateUtil.offsetDay(new Date(), record.getSurplus());
                // Applies only to devices with paymentMethod 1 and a positive surplus. The date is
                // formatted and parsed back to drop the time of day, so surplus 3 read at 15:30
                // gives the day three days ahead at 00:00:00. Other devices keep the expireTime
                // they were loaded with.
                String date = DateUtil.formatDate(dateTime);
                DateTime parseDate = DateUtil.parseDate(date);
                String time = DateUtil.formatDateTime(parseDate);
                record.setExpireTime(time);
            }

            // Devices with no storeId skip the lookup; each other record costs one store query,
            // and a storeId with no matching store leaves affiliatedWith unset.
            if (record.getStoreId()==null){
                continue;
            }
            // 查询所属门店
            JkStore store = storeMapper.selectById(record.getStoreId());
            if (store != null) {
                record.setAffiliatedWith(store.getStoreName());
            }
        }
        return devicePage;

    }
}
