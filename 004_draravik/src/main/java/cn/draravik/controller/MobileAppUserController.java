/*
 * Serves the mobile app's per-user endpoints under /mobileApp/user: profile edits and
 * identity-type switching, shipping addresses, refund requests on orders, price and package
 * lookups, the account balance, and swapping a mini-program login code for an openid. Most
 * handlers first resolve the caller through MobileAppSecurityUtil.getCurrentUser and reject the
 * request when it yields null. They then read or write through the MyBatis-Plus mappers, checking
 * that the row belongs to the caller's user id. The two handlers that change the user row also
 * rewrite the Redis entry keyed by the token prefix plus phone number, so that cached copy stays
 * in step with the database.
 */
package cn.draravik.controller;

import cn.draravik.MobileAppConstant;
import cn.draravik.config.WxProperties;
import cn.draravik.entity.po.GrfPj;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileAppUserAccount;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileUserAddress;
import cn.draravik.entity.po.RechargePackage;
import cn.draravik.entity.po.SysDict;
import cn.draravik.entity.vo.ReportReqVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.enums.OrderStatus;
import cn.draravik.exception.BusinessException;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.GrfPjMapper;
import cn.draravik.mapper.MobileAppUserAccountMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobilePhysioMapper;
import cn.draravik.mapper.MobileUserAddressMapper;
import cn.draravik.mapper.RechargePackageMapper;
import cn.draravik.mapper.SysDictMapper;
import cn.draravik.utils.HttpUtil;
import cn.draravik.utils.MobileAppSecurityUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.collect.Lists;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RestController
@RequestMapping(value = "/mobileApp/user")
public class MobileAppUserController {

    private final static Logger log= LoggerFactory.getLogger(MobileAppUserController.class);

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;
    @Resource
    private MobileUserAddressMapper mobileUserAddressMapper;
    @Resource
    private MobileOrderMapper orderMapper;
    @Resource
    private SysDictMapper sysDictMapper;
    @Resource
    private GrfPjMapper grfPjMapper;
    @Resource
    private MobileAppUserAccountMapper mobileAppUserAccountMapper;
    @Resource
    private RechargePackageMapper rechargePackageMapper;
    @Resource
    private WxProperties wxProperties;
    @Resource
    private MobilePhysioMapper mobilePhysioMapper;

    /**
     * Bean picked by the kryoRedisTemplate qualifier; the handlers below store MobileAppUser
     * objects in it under CACHE_TOKEN_PREFIX + phone number with a 90-day expiry.
     */
    @Autowired
    @Qualifier(value = "kryoRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    @PostMapping("/editUserInfo")
    public ResultData editUserInfo(@RequestBody MobileAppUser user){
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }
        // The id always comes from the session, never from the body, so a caller can only update
        // their own row whatever id they send.
        user.setId(currentUser.getId());
        // 身份类型只能通过 switchIdType 修改
        user.setUserType(null);
        // With MyBatis-Plus's default not-null update strategy, fields left null in the body,
        // including the userType cleared above, keep their stored values.
        mobileAppUserMapper.updateById(user);
        // Re-reads the full row rather than caching the partial body, so the cached user holds
        // every column after the update.
        redisTemplate.opsForValue().set(MobileAppConstant.CACHE_TOKEN_PREFIX + currentUser.getPhoneNumber(), mobileAppUserMapper.selectById(user.getId()), 90, TimeUnit.DAYS);
        return ResultData.success();
    }

    @GetMapping("/getUserIdType")
    public ResultData<Integer> getUserIdType(HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }

        // 手机号登记为治疗师时返回1，否则返回0
        JkPhysio one = mobilePhysioMapper.selectOne(new LambdaQueryWrapper<JkPhysio>().eq(JkPhysio::getPhysioTel, currentUser.getPhoneNumber()));
        ResultData<Integer> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        if (Objects.isNull(one)){
            data.setData(0);
        }else {
            data.setData(1);
        }
        return data;
    }

    @PostMapping("/switchIdType")
    public ResultData switchIdType(HttpServletRequest request,@RequestParam("type") String type){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }

        // Only "C" and "P" are accepted; any other string, including lowercase, is rejected before
        // any database access.
        if (!type.equals("C") && !type.equals("P")){
            throw new ServiceException("未知的身份类型");
        }
        // 只有登记为治疗师的手机号才能切换为治疗师
        if (type.equals("P") && Objects.isNull(mobilePhysioMapper.selectOne(new LambdaQueryWrapper<JkPhysio>().eq(JkPhysio::getPhysioTel, currentUser.getPhoneNumber())))){
            throw new ServiceException("您不是理疗师");
        }

        // Updates the session's user object itself, so the cached copy written below carries the
        // new type without a second read.
        currentUser.setUserType(type);
        mobileAppUserMapper.updateById(currentUser);
        //更新token缓存
        redisTemplate.delete(MobileAppConstant.CACHE_TOKEN_PREFIX + currentUser.getPhoneNumber());
        redisTemplate.opsForValue().set(MobileAppConstant.CACHE_TOKEN_PREFIX + currentUser.getPhoneNumber(),currentUser,90,TimeUnit.DAYS);

        return ResultData.success();
    }


    @GetMapping("/getCurrentUser")
    public MobileAppUser getCurrentUser(HttpServletRequest request){
        return MobileAppSecurityUtil.getCurrentUser(request);
    }
    /**
     * Returns a triage level only and writes nothing; the request and the local user object take
     * no part in the result.
     */
    @PostMapping("/rememberDia")
    public ResultData<Integer> rememberDia(HttpServletRequest request, @Validated @RequestBody ReportReqVO vo){

        MobileAppUser user = new MobileAppUser();
        // Pain-area codes counted as known; any other code in the input forces triage level 2.
        List<String> knownParts = Lists.newArrayList("1", "2", "4", "8");

        boolean otherPart = false;
        // Level 2 is the default; level 1 needs every listed area to be known and both codes to
        // equal "000". Example: painNumber "1,4" with code1 and code2 "000" gives 1, while "1,3"
        // or code1 "001" gives 2.
        int triage = 2;
        //包含逗号说明选择了多个部位
        if (vo.getPainNumber().contains(",")){
            // The split keeps no trailing empty entries, so "1," is treated as the single area
            // "1".
            List<String> ids = Arrays.asList(vo.getPainNumber().split(","));
            for (String id:ids){
                if (!knownParts.contains(id)){
                    otherPart =true;
                    break;
                }
            }

            if (!otherPart && "000".equals(vo.getCode1()) && "000".equals(vo.getCode2())){
                triage = 1;
            }
        }else {
            if (!knownParts.contains(vo.getPainNumber())){
                otherPart = true;
            }else{
                if("000".equals(vo.getCode1()) && "000".equals(vo.getCode2())){
                    triage = 1;
                }
            }
        }

        ResultData<Integer> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        data.setData(triage);

        return data;
    }

    // 获取用户的地址列表
    @GetMapping("/addresses")
    public List<MobileUserAddress> addresses(HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }
        // Returns an empty list, not an error, when the user has no addresses.
        return mobileUserAddressMapper.selectList(new LambdaQueryWrapper<MobileUserAddress>().eq(MobileUserAddress::getMobileUserId,currentUser.getId()));
    }

    // 添加或修改地址
    @PostMapping("/addOrUpdateAddress")
    public int addOrUpdateAddress(@RequestBody MobileUserAddress address, HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (currentUser == null){
            throw new ServiceException(401,"登陆已过期");
        }
        //修改的地址必须是自己的
        if (address.getAddressId() != null){
            MobileUserAddress old = mobileUserAddressMapper.selectById(address.getAddressId());
            if (Objects.nonNull(old) && !currentUser.getId().equals(old.getMobileUserId())){
                throw new ServiceException(403,"无权访问");
            }
        }
        address.setMobileUserId(currentUser.getId());

        //如果没有地址，那么去掉默认地址标志
        List<MobileUserAddress> userAddresses = mobileUserAddressMapper.selectList(new LambdaQueryWrapper<MobileUserAddress>().eq(MobileUserAddress::getMobileUserId, currentUser.getId()));
        if (CollectionUtils.isEmpty(userAddresses)) {
            address.setDefaultAddr(0);
        }
        //新增地址为创建默认地址，把原来的默认地址去掉
        if (address.getAddressId() == null && address.getDefaultAddr() == 0){
            MobileUserAddress one = mobileUserAddressMapper.selectOne(new LambdaQueryWrapper<MobileUserAddress>().eq(MobileUserAddress::getMobileUserId, currentUser.getId()).eq(MobileUserAddress::getDefaultAddr, 0));
            if (Objects.nonNull(one)){
                one.setDefaultAddr(1);
                mobileUserAddressMapper.updateById(one);
            }
        }
        //更能地址为默认地址，去掉原来的默认地址标志
        if (address.getAddressId() != null && address.getDefaultAddr() == 0){
            MobileUserAddress userAddress = mobileUserAddressMapper.selectById(address.getAddressId());
            if (Objects.isNull(userAddress)){
                throw new ServiceException("no this address");
            }
            if (userAddress.getDefaultAddr() != 0){
                MobileUserAddress one = mobileUserAddressMapper.selectOne(new LambdaQueryWrapper<MobileUserAddress>().eq(MobileUserAddress::getMobileUserId, currentUser.getId()).eq(MobileUserAddress::getDefaultAddr, 0));
                if (Objects.nonNull(one)){
                    one.setDefaultAddr(1);
                    mobileUserAddressMapper.updateById(one);
                }
            }
        };
        // A null id marks a new address and gets a create time; an existing one only gets its
        // update time refreshed.
        if(address.getAddressId() == null){
            address.setCreateTime(LocalDateTime.now(Clock.systemDefaultZone()));
        }else {
            address.setUpdateTime(LocalDateTime.now(Clock.systemDefaultZone()));
        }
        mobileUserAddressMapper.insertOrUpdate(address);
        // Returns the id held by the entity after the save, which for an insert is whatever the
        // mapper wrote back.
        return address.getAddressId();
    }
    @PostMapping("/deleteAddr")
    public boolean deleteAddr(@RequestParam("addressId") Integer addressId,HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (currentUser == null){
            throw new ServiceException(401,"登陆已过期");
        }
        MobileUserAddress userAddress = mobileUserAddressMapper.selectById(addressId);
        if (Objects.isNull(userAddress)){
            throw new ServiceException("地址不存在");
        }
        // Ownership is checked after the existence check, so a missing id gets "not found" before
        // any permission result. Deleting the default address leaves the user with no default;
        // none is promoted.
        if (!currentUser.getId().equals(userAddress.getMobileUserId())){
            throw new ServiceException(403,"无权访问");
        }

        int flag = mobileUserAddressMapper.deleteById(addressId);

        // True only when the delete removed at least one row.
        return flag > 0;
    }

    // 申请售后
    @PostMapping("/applyRefund")
    public boolean applyRefund(@RequestBody MobileOrder order,HttpServletRequest request){
        // The order is looked up before the caller is checked, so an unknown order id fails even
        // without a login.
        MobileOrder mobileOrder = orderMapper.selectById(order.getOrderId());
        if (Objects.isNull(mobileOrder)){
            throw new ServiceException("查无此单");
        }

        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (currentUser == null || !currentUser.getId().equals(mobileOrder.getMobileUserId())){
            throw new ServiceException("无权访问");
        }

        // Only the refund fields are copied from the body onto the stored order; any other fields
        // sent are ignored, and the status always becomes request_refund.
        mobileOrder.setApplyRefundTime(LocalDateTime.now());
        mobileOrder.setRefundReason(order.getRefundReason());
        mobileOrder.setRefundTrackingNumber(order.getRefundTrackingNumber());
        mobileOrder.setAfterSaleStatus(order.getAfterSaleStatus());
        mobileOrder.setStatus(OrderStatus.request_refund.name());

        int i = orderMapper.updateById(mobileOrder);

        return i>0;
    }

    //修改用户退款原因
    @PostMapping("/refundReason")
    public boolean refundReason(@RequestParam("orderId")String orderId, @RequestParam("reason")String reason,HttpServletRequest request){
        MobileOrder mobileOrder = orderMapper.selectById(orderId);
        if (Objects.isNull(mobileOrder)){
            throw new ServiceException("无此订单");
        }

        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (currentUser == null || !currentUser.getId().equals(mobileOrder.getMobileUserId())){
            throw new ServiceException("无权访问");
        }

        // Changes the reason only; status and other refund fields stay as they are.
        mobileOrder.setRefundReason(reason);
        int i = orderMapper.updateById(mobileOrder);

        return i>0;
    }

    /***
     * 获取grf检测价格
     * @param request 请求
     * @param id 价格套餐id
     * @return
     */
    @GetMapping("/getGrfScanPrice")
    public ResultData getGrfScanPrice(HttpServletRequest request,@RequestParam(value = "id",required = false) Integer id){
        //没有已支付检测订单的用户返回首次体验价格
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }
        // Counts the user's paid orders of type 1; having none means the user still qualifies for
        // the first-try price.
        List<MobileOrder> wxOrders = orderMapper.selectList(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getMobileUserId, currentUser.getId())
                .eq(MobileOrder::getStatus,OrderStatus.paid.name())
                .eq(MobileOrder::getOrderType, 1));
        ResultData<String> data = new ResultData<>();
        if (CollectionUtils.isEmpty(wxOrders)){
            data.setCode(ResultData.SUCCESS_CODE);
            SysDict sysDict = sysDictMapper.selectOne(new LambdaQueryWrapper<SysDict>().eq(SysDict::getDictType, "grf"));
            // Falls back to "99" when no dictionary row of type "grf" exists.
            data.setData(Objects.nonNull(sysDict)?sysDict.getDictValue():"99");
            return data;
        }
        // Users who already have a paid order must name a price package, and its stored price is
        // returned as a string.
        if (id==null){throw new ServiceException("您不是首次体验用户！");}
        GrfPj grfPj = grfPjMapper.selectById(id);
        data.setCode(ResultData.SUCCESS_CODE);
        data.setData(grfPj.getPrice().toString());
        return data;
    }

    @GetMapping("/getGrfPrice")
    public List<GrfPj> list(){
        // A null wrapper selects every row, unfiltered and unpaged; the same holds for the
        // recharge packages below.
        return grfPjMapper.selectList(null);
    }

    /**
     * 获取会员充值套餐
     * @return
     */
    @GetMapping("/getVipRechargePackage")
    public List<RechargePackage> rechargePackages(){
        return rechargePackageMapper.selectList(null);
    }

    /**
     * 获取账户余额
     * @param request
     * @return
     */
    @GetMapping("/getAccountBalance")
    public MobileAppUserAccount account(HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"登录已过期");
        }
        MobileAppUserAccount account = mobileAppUserAccountMapper.selectOne(new LambdaQueryWrapper<MobileAppUserAccount>()
                .eq(MobileAppUserAccount::getMobileUserId, currentUser.getId()));
        // A user without an account row gets an empty account object instead of null, so the
        // response body is never empty.
        if (account==null){return new MobileAppUserAccount();}
        return account;
    }

    /**
     * 获取openid
     * @param code 小程序登录code
     * @return
     */
    @GetMapping("/getOpenid")
    public ResultData<String> getOpenid(@RequestParam("code") String code){
        log.info("小程序登录传参：{}",code);
        //封装请求参数
        Map<String,String> params=new HashMap<>();
        params.put("appid",wxProperties.getAppid());
        params.put("secret",wxProperties.getSecret());
        params.put("js_code",code);
        params.put("grant_type","authorization_code");
        try {
            //用登录code换取openid
            String loginAnswer = HttpUtil.doGet(wxProperties.getApiUrl() + "/sns/jscode2session", null, params);
            JSONObject loginResp = JSONObject.parseObject(loginAnswer);
            // An errcode key marks a failed login in the WeChat reply; a successful reply carries
            // the openid.
            if (loginResp.containsKey("errcode")){
                log.info("小程序登录返回：{}",loginAnswer);
                throw new ServiceException("小程序登录失败");
            }
            String openid = (String)loginResp.get("openid");
            log.info("openid={}",openid);
            ResultData<String> resultData = new ResultData<>();
            resultData.setCode(ResultData.SUCCESS_CODE);
            resultData.setData(openid);
            return resultData;
        }catch (Exception e){
            throw new BusinessException("获取openid失败");
        }
    }

}
