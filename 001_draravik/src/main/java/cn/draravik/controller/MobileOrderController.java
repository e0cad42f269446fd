package cn.draravik.controller;

import cn.draravik.entity.po.Combo;
import cn.draravik.entity.po.Course;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkProduct;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.MobileOrderItem;
import cn.draravik.entity.po.OrderReview;
import cn.draravik.entity.vo.MobileOrderDetailVO;
import cn.draravik.entity.vo.MobileOrderItemVO;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.enums.OrderStatus;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.ComboMapper;
import cn.draravik.mapper.CourseMapper;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.MobileOrderItemMapper;
import cn.draravik.mapper.MobileOrderMapper;
import cn.draravik.mapper.MobileStoreMapper;
import cn.draravik.mapper.OrderReviewMapper;
import cn.draravik.mapper.PhysioMapper;
import cn.draravik.service.JkProductService;
import cn.draravik.utils.BeanCopyUtils;
import cn.draravik.utils.MobileAppSecurityUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/order")
public class MobileOrderController {
    @Resource
    private MobileOrderMapper mobileOrderMapper;

    @Resource
    private MobileOrderItemMapper mobileOrderItemMapper;
    @Resource
    private JkProductService productService;
    @Resource
    private ComboMapper comboMapper;
    @Resource
    private MobileStoreMapper mobileStoreMapper;
    @Resource
    private PhysioMapper physioMapper;

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;
    @Resource
    private CourseMapper courseMapper;
    @Resource
    private OrderReviewMapper reviewMapper;

    /**
     * 通过id查订单
     * @param orderId
     * @return
     */
    @GetMapping("/getOrderById")
    public ResultData<MobileOrder> getOrderById(@RequestParam("orderId") String orderId){
        return ResultData.success(mobileOrderMapper.selectById(orderId));
    }

    @GetMapping("/getSortSum")
    public JSONObject getSum(HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        JSONObject of = JSONObject.of();
        List<MobileOrder> list = mobileOrderMapper.selectList(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getMobileUserId,currentUser.getId()));

        //售后状态为0，说明不是退款退货情况下的数据，这个才是正常的订单
        List<MobileOrder> noAfterSales = list.stream().filter(o -> o.getAfterSaleStatus().equals(0)).collect(Collectors.toList());
        //待付款
        long unpaid = noAfterSales.stream().filter(o -> OrderStatus.unpaid.name().equals(o.getStatus())).count();
        of.put("待付款", unpaid);
        //待发货
        long daifahuo = noAfterSales.stream()
                .filter(o -> OrderStatus.not_shipped.name().equals(o.getStatus())).count();
        of.put("待发货", daifahuo);
        //待收货/使用
        long daishouhuo = noAfterSales.stream()
                .filter(o -> OrderStatus.shipped.name().equals(o.getStatus())||OrderStatus.unverified.name().equals(o.getStatus())).count();
        of.put("待收货/使用", daishouhuo);
        //待评价
        long daipingjia = noAfterSales.stream()
                .filter(o -> OrderStatus.received.name().equals(o.getStatus())||OrderStatus.verified.name().equals(o.getStatus())).count();
        of.put("待评价",daipingjia);
        //退款
        ArrayList<Integer> integers = Lists.newArrayList(0,5,6,7);
        long tuikuan = list.stream().filter(o -> !integers.contains(o.getAfterSaleStatus())).count();
        of.put("退款", tuikuan);
        return of;
    }


    @PostMapping("/deleteInvalidOrder")
    public ResultData deleteInvalidOrder(@RequestParam("orderId") String orderId,
                                         HttpServletRequest request){
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            throw new ServiceException(401,"无权访问");
        }

        MobileOrder one = mobileOrderMapper.selectOne(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getOrderId, orderId)
                .eq(MobileOrder::getMobileUserId, currentUser.getId()));
        if (Objects.isNull(one)){
            throw new ServiceException("您无权限删除");
        }

        mobileOrderMapper.deleteById(orderId);
        return ResultData.success();
    }

    /**
     * 获取个人的订单列表
     * @param request
     * @param uniPage
     * @param orderStatus //订单状态
     * @return
     */
    @GetMapping("/getPersonOrders")
    public Page<MobileOrderVO> getPersonOrders(HttpServletRequest request, UniPage uniPage,
                                               @RequestParam(value = "orderStatus",required = false) String orderStatus){
        //判断是否是要查询退款单
        boolean afterSale=false;
        if ("request_refund,refunded,refund_refusal".equals(orderStatus)){
            orderStatus="";
            afterSale=true;
        }
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (Objects.isNull(currentUser)){
            return null;
        }
        List<String> orderStatusList=null;
        if (StringUtils.isNotBlank(orderStatus)&&orderStatus.contains(",")){
            String[] split = orderStatus.split(",");
            orderStatusList= Arrays.asList(split);
        }else if (StringUtils.isNotBlank(orderStatus)) {
            orderStatusList=new ArrayList<>();
            orderStatusList.add(orderStatus);
        }
        Page<MobileOrder> page=new Page<>();
        page.setSize(uniPage.getPageSize());
        page.setCurrent(uniPage.getCurrentPage());
        Page<MobileOrder> orderPage = mobileOrderMapper.selectPage(page,
                new LambdaQueryWrapper<MobileOrder>()
                        .eq(MobileOrder::getMobileUserId,currentUser.getId())
                        //订单管理中按状态查询
                        .in(CollectionUtils.isNotEmpty(orderStatusList),MobileOrder::getStatus,orderStatusList)
                        //订单管理中查询
                        .eq(!afterSale&&StringUtils.isNotBlank(orderStatus),MobileOrder::getAfterSaleStatus,0)
                        //售后管理中查询
                        .ne(afterSale,MobileOrder::getAfterSaleStatus,0)
                        .orderByDesc(MobileOrder::getCreateTime));
        List<MobileOrder> records = orderPage.getRecords();
        List<MobileOrderVO> vos = new ArrayList<>();
        records.forEach(order->{
                MobileOrderVO vo=new MobileOrderVO();
                BeanUtils.copyProperties(order,vo);
                if (order.getProductId()!=null){
                    JkProduct jkProduct = productService.getById(order.getProductId());
                    vo.setProductName(jkProduct.getProductName());
                }
                if (order.getComboId()!=null){
                    Combo combo = comboMapper.selectById(order.getComboId());
                    vo.setProductName(combo.getComboName());
                }
                if (order.getCourseId()!=null){
                    Course course = courseMapper.selectById(order.getCourseId());
                    vo.setProductName(course.getTitle());
                }
                //查询订单详情
                List<MobileOrderItem> wxOrderItems = mobileOrderItemMapper.selectList(
                        new LambdaQueryWrapper<MobileOrderItem>()
                                .eq(MobileOrderItem::getMobileOrderId, order.getOrderId()));
                Collection<MobileOrderItemVO> wxOrderItemVOS = BeanCopyUtils.copyArrays(wxOrderItems, MobileOrderItemVO::new);
                if (CollectionUtils.isEmpty(wxOrderItemVOS) ){
                    vos.add(vo);
                    return;
                }
                wxOrderItemVOS.forEach(item->{
                    System.out.println(item.getStoreId());
                    if (item.getProductId()!=null){
                        JkProduct product = productService.getById(item.getProductId());
                        if (product!=null){
                            item.setProductName(product.getProductName());
                            item.setImage(product.getProductImage());
                        }
                    }else  if (item.getComboId()!=null){
                        Combo combo = comboMapper.selectById(item.getComboId());
                        if (combo!=null){
                            item.setProductName(combo.getComboName());
                            item.setImage(combo.getImage());
                        }
                    }
                });
                vo.setOrderItemVOS((List<MobileOrderItemVO>) wxOrderItemVOS);
                vos.add(vo);
        });
        //重新手动赋值给新的page
        Page<MobileOrderVO> voPage=new Page<>();
        voPage.setTotal(orderPage.getTotal());
        voPage.setSize(orderPage.getSize());
        voPage.setCurrent(orderPage.getCurrent());
        voPage.setRecords(vos);
        return voPage;
    }


    /**
     * 获取某一个单子的详情
     * @param orderId
     * @param request
     * @return
     */
    @GetMapping("/getSelfOneOrder")
    public MobileOrderDetailVO getSelfOneOrder(@RequestParam("orderId") String orderId,
                                               HttpServletRequest request){
        MobileOrder order = mobileOrderMapper.selectById(orderId);
        if (Objects.isNull(order)){
            return new MobileOrderDetailVO();
        }
        MobileOrderDetailVO vo=new MobileOrderDetailVO();
        BeanUtils.copyProperties(order,vo);
        MobileAppUser currentUser = MobileAppSecurityUtil.getCurrentUser(request);
        if (!Objects.isNull(currentUser)&&currentUser.getId().equals(order.getMobileUserId())){
            if (order.getStoreId()!=null){
                JkStore jkStore = mobileStoreMapper.selectById(order.getStoreId());
                vo.setJkStore(jkStore);
            }
            if (order.getPhysioId()!=null){
                JkPhysio jkPhysio = physioMapper.selectById(order.getPhysioId());
                vo.setJkPhysio(jkPhysio);
            }
            if (order.getProductId()!=null){
                JkProduct jkProduct = productService.getById(order.getProductId());
                vo.setProductName(jkProduct.getProductName());
            }
            if (order.getComboId()!=null){
                Combo combo = comboMapper.selectById(order.getComboId());
                vo.setProductName(combo.getComboName());
            }
            if (order.getCourseId()!=null){
                Course course = courseMapper.selectById(order.getCourseId());
                vo.setProductName(course.getTitle());
            }
            List<MobileOrderItem> wxOrderItems = mobileOrderItemMapper.selectList(
                    new LambdaQueryWrapper<MobileOrderItem>()
                            .eq(MobileOrderItem::getMobileOrderId, order.getOrderId()));
            if (CollectionUtils.isNotEmpty(wxOrderItems)){
                Collection<MobileOrderItemVO> wxOrderItemVOS = BeanCopyUtils.copyArrays(wxOrderItems, MobileOrderItemVO::new);
                wxOrderItemVOS.forEach(item->{
                    if (item.getProductId()!=null){
                        JkProduct product = productService.getById(item.getProductId());
                        item.setProductName(product.getProductName());
                        item.setImage(product.getProductImage());
                    }else  if (item.getComboId()!=null){
                        Combo combo = comboMapper.selectById(item.getComboId());
                        item.setImage(combo.getImage());
                        item.setProductName(combo.getComboName());
                    }
                });
                vo.setOrderItemVOS((List<MobileOrderItemVO>) wxOrderItemVOS);
            }
            MobileAppUser user = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>()
                    .eq(MobileAppUser::getId, order.getMobileUserId()));
            vo.setMobileAppUser(user);
            return vo;
        }
        throw new ServiceException(401,"无权限访问");
    }


    /**
     * 评论
     * @param review
     * @return
     */
    @PostMapping("/comment")
    @Transactional(rollbackFor = Exception.class)
    public ResultData comment(@Validated @RequestBody OrderReview review){
        MobileOrder mobileOrder = mobileOrderMapper.selectById(review.getOrderId());
        if (Objects.isNull(mobileOrder)) {
            throw new ServiceException("无此订单");
        }
        MobileAppUser mobileAppUser = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>()
                .eq(MobileAppUser::getId, mobileOrder.getMobileUserId()));
        if (Objects.isNull(mobileAppUser)){
            throw new ServiceException("数据出现异常");
        }
        reviewMapper.insert(review);
        mobileOrder.setStatus(OrderStatus.commented.name());
        mobileOrderMapper.updateById(mobileOrder);
        return ResultData.success();
    }
}
