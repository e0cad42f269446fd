/*
 * REST endpoints under /pc/admin page stores, create a store together with its login account, set
 * or reset a store's account, open or close a store, and edit store details. Store accounts are
 * SysUser rows linked by storeId, and passwords are hashed with the injected BCryptPasswordEncoder
 * before they are stored. Adding or editing a store geocodes its address through MapUtil.getLoLa
 * and copies latitude and longitude when a result comes back. Editing a store also writes its name
 * onto the devices that belong to it.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.SysUser;
import cn.draravik.entity.vo.JkStoreReqVO;
import cn.draravik.entity.vo.JkStoreResVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.service.BusinessChannelService;
import cn.draravik.service.StoreService;
import cn.draravik.service.SysUserService;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.MapUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/admin")
public class SysStoreController {
    @Resource
    private StoreService storeService;
    @Resource
    private SysUserService userService;
    @Resource
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @Resource
    private BusinessChannelService businessChannelService;


    @Resource
    private DeviceMapper deviceMapper;

    @PostMapping("/storeList")
    @SuppressWarnings("ALL")
    public Page<JkStoreResVO> list(@RequestBody UniPage<JkStoreReqVO> uniPage) {
        Page<JkStore> page = uniPage.getPage();
        // Status must match exactly. When a keyword is given, it is grouped in and(...) so the
        // alternatives are ORed among themselves only: status = ? AND (name like kw OR address
        // like kw OR tel = kw). The phone number must match exactly.
        LambdaQueryWrapper<JkStore> lambdaQueryWrapper = uniPage.buildQueryWrapper(query -> {
            LambdaQueryWrapper<JkStore> w = new LambdaQueryWrapper<>();
            String keyword = query.getKeyword();
            boolean hasKeyword = StringUtils.isNotBlank(keyword);
            w.eq(StringUtils.isNotBlank(query.getStatus()), JkStore::getStatus, query.getStatus());
            // 关键字查询
            w.and(hasKeyword, wrapper -> {
                wrapper.like(hasKeyword, JkStore::getStoreName, keyword)
                        .or().like(hasKeyword, JkStore::getAddress, keyword)
                        .or().eq(hasKeyword, JkStore::getContactTel, keyword);
            });
            return w;
        });
        Page<JkStore> jkStorePage = storeService.page(page, lambdaQueryWrapper);
        Page<JkStoreResVO> resVOPage = new Page<>();
        resVOPage.setCurrent(jkStorePage.getCurrent());
        resVOPage.setSize(jkStorePage.getSize());
        resVOPage.setTotal(jkStorePage.getTotal());
        List<JkStore> records = jkStorePage.getRecords();
        // Each record is copied to a response VO, and its business channel is then loaded with one
        // getById per store. Stores with a null channelId are skipped and keep no channel.
        Collection<JkStoreResVO> jkStoreResVOS = BeanCopyUtils.copyArrays(records, JkStoreResVO::new);
        for (JkStoreResVO vo : jkStoreResVOS) {
            Integer channelId = vo.getChannelId();
            if(channelId==null){
                continue;
            }
            BusinessChannel businessChannel = businessChannelService.getById(channelId);
            vo.setBusinessChannel(businessChannel);
        }
        // The cast requires copyArrays to return a List.
        resVOPage.setRecords((List<JkStoreResVO>) jkStoreResVOS);
        return resVOPage;
    }

    /**
     * 回显账号
     */
    @GetMapping("/echoAccount")
    public JkStoreResVO echoAccount(@RequestParam("storeId") Integer storeId) {
        // Returns only the store id, contact phone and linked user. sysUser stays null when the
        // store has no account yet, and a missing store throws.
        SysUser one = userService.getOne(new LambdaQueryWrapper<SysUser>().eq(SysUser::getStoreId, storeId));
        JkStore byId = storeService.getById(storeId);
        if (Objects.isNull(byId)) {
            throw new ServiceException("无此门店，请核对信息");
        }
        JkStoreResVO vo = new JkStoreResVO();
        vo.setContactTel(byId.getContactTel());
        if (Objects.nonNull(one)) {
            vo.setSysUser(one);
        }
        vo.setId(storeId);
        return vo;
    }

    @PostMapping("/initAccount")
    public ResultData initAccount(@RequestBody JkStoreReqVO vo) {
        if (vo.getId() == null) {
            throw new ServiceException("门店id必传");
        }
        if (StringUtils.isBlank(vo.getUsername()) || StringUtils.isBlank(vo.getPassword())) {
            throw new ServiceException("账号密码必传");
        }
        JkStore jkStore = storeService.getById(vo.getId());
        if (Objects.isNull(jkStore)) {
            throw new ServiceException("无此门店，请核对信息");
        }
        if (StringUtils.isNotBlank(vo.getContactTel())) {
            jkStore.setContactTel(vo.getContactTel());
        }
        SysUser one = userService.getOne(new LambdaQueryWrapper<SysUser>()
                .eq(SysUser::getStoreId, vo.getId()));
        // The username must not be taken by any other user. The store's own existing user is
        // excluded, so sending the same username again for the same store passes. If the store has
        // no user yet, the ne condition is skipped.
        if (userService.count(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, vo.getUsername())
                .ne(one != null, SysUser::getId, one == null ? null : one.getId())) > 0) {
            throw new ServiceException(String.format("【%s】用户名已存在", vo.getUsername()));
        }
        // The store, including any new contact phone, is updated before the account is written.
        storeService.updateById(jkStore);
        String encode = bCryptPasswordEncoder.encode(vo.getPassword());
        // Creates the store's account when none exists. Otherwise it overwrites the existing
        // user's username and password and stamps updateTime.
        if (Objects.isNull(one)) {
            SysUser user = new SysUser();
            user.setPassword(encode);
            user.setCreateTime(LocalDateTime.now());
            user.setUsername(vo.getUsername());
            user.setStoreId(vo.getId());
            userService.save(user);
        } else {
            one.setUsername(vo.getUsername());
            one.setPassword(encode);
            one.setStoreId(vo.getId());
            one.setUpdateTime(LocalDateTime.now());
            userService.updateById(one);
        }
        return ResultData.success();
    }

    /**
     * 门店开启或者关闭
     */
    @PostMapping("/closeOrOpen")
    public ResultData closed(@RequestParam("storeId") Integer storeId, @RequestParam("status") String status) {
        // An unknown storeId still returns success without changing anything. The status string is
        // stored exactly as sent.
        JkStore jkStore = storeService.getById(storeId);
        if (Objects.isNull(jkStore)) {
            return ResultData.success();
        }
        jkStore.setStatus(status);
        storeService.updateById(jkStore);
        return ResultData.success();
    }

    @PostMapping("/addStore")
    public ResultData addStore(@RequestBody JkStoreReqVO vo) {
        // The username check runs before anything is saved, so a clash leaves neither a store nor
        // a user behind.
        if (userService.count(new LambdaQueryWrapper<SysUser>().eq(SysUser::getUsername, vo.getUsername())) > 0) {
            throw new ServiceException(String.format("【%s】用户名已存在", vo.getUsername()));
        }
        JkStore loLa = MapUtil.getLoLa(vo.getAddress());
        JkStore jkStore = new JkStore();
        BeanUtils.copyProperties(vo, jkStore);
        if(loLa!=null){
            jkStore.setLatitude(loLa.getLatitude());
            jkStore.setLongitude(loLa.getLongitude());
        }
        // The store is saved first so jkStore.getId() holds the new id that links the user to it.
        storeService.save(jkStore);
        SysUser user = new SysUser();
        user.setStoreId(jkStore.getId());
        user.setUsername(vo.getUsername());
        user.setPassword(bCryptPasswordEncoder.encode(vo.getPassword()));
        user.setCreateTime(LocalDateTime.now());
        userService.save(user);
        return ResultData.success();
    }

    @PostMapping("/editStore")
    public boolean editStore(@RequestBody JkStore jkStore){
        // Copies the store name from the request into affiliatedWith on every device of this
        // store.
        List<Device> deviceList = deviceMapper.selectList(new LambdaQueryWrapper<Device>()
                .eq(Device::getStoreId, jkStore.getId()));
        if(CollectionUtils.isNotEmpty(deviceList)){
            deviceList.forEach(m->{
                m.setAffiliatedWith(jkStore.getStoreName());
            });
            deviceMapper.updateById(deviceList);
        }
        // When geocoding returns null, any latitude and longitude sent in the request body are
        // kept as they are.
        JkStore loLa = MapUtil.getLoLa(jkStore.getAddress());
        if(loLa!=null){
            jkStore.setLongitude(loLa.getLongitude());
            jkStore.setLatitude(loLa.getLatitude());
        }
        return storeService.updateById(jkStore);
    }

}
