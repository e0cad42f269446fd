/*
 * Serves the store back office under /pc/store, where the logged-in user from
 * SecurityUtils.getSysUser supplies the storeId that limits order, physio, account and cash-out
 * data. Handlers that act on one order or physio record load it first and compare its storeId with
 * the caller's before changing it. The QR code handlers get a WeChat access token, post to the
 * getwxacodeunlimit API and stream the returned PNG bytes. The scan-pay variant builds its QR
 * image locally instead. Order edits move an order from paid to shipped, or from paid or
 * unverified to verified, inside a transaction.
 */
package cn.draravik.controller;

import cn.hutool.core.date.DateUtil;
import cn.draravik.config.WxProperties;
import cn.draravik.entity.dto.CashOutDTO;
import cn.draravik.entity.dto.CashOutResponse;
import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.po.CashOutRecord;
import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileOrder;
import cn.draravik.entity.po.StoreAccount;
import cn.draravik.entity.po.SysUser;
import cn.draravik.entity.vo.DeviceUsageRecordVO;
import cn.draravik.entity.vo.MobileOrderVO;
import cn.draravik.entity.vo.OrderReqVO;
import cn.draravik.entity.vo.PhysioVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.StoreAccountVO;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.entity.vo.XunfuAccountVO;
import cn.draravik.enums.OrderAfterSaleStatus;
import cn.draravik.enums.OrderStatus;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.CashOutRecordMapper;
import cn.draravik.mapper.DeviceUsageRecordMapper;
import cn.draravik.mapper.StoreAccountMapper;
import cn.draravik.mapper.XunfuAccountMapper;
import cn.draravik.service.BusinessChannelService;
import cn.draravik.service.ChildStoreService;
import cn.draravik.service.DeviceService;
import cn.draravik.service.PhysioService;
import cn.draravik.service.StoreService;
import cn.draravik.service.SysOrderService;
import cn.draravik.service.WxAuthService;
import cn.draravik.utils.HttpUtil;
import cn.draravik.utils.QRcodeUtil;
import cn.draravik.utils.SecurityUtils;
import cn.draravik.utils.ServletUtils;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Keeps no request state of its own. Each handler reads the current user again from SecurityUtils,
 * so the store scope always comes from the session and not from the request body.
 */
@RestController
@RequestMapping("/pc/store")
public class ChildStoreController {

    private static final Logger log = LoggerFactory.getLogger(ChildStoreController.class);

    @Resource
    private DeviceService deviceService;
    @Resource
    private WxAuthService wxAuthService;
    @Resource
    private WxProperties wxProperties;
    @Resource
    private BusinessChannelService businessChannelService;
    @Resource
    private StoreService storeService;
    @Resource
    private ChildStoreService childStoreService;
    @Resource
    private DeviceUsageRecordMapper deviceUsageRecordMapper;
    @Resource
    private SysOrderService orderService;
    @Resource
    private PhysioService physioService;
    @Resource
    private StoreAccountMapper storeAccountMapper;
    @Resource
    private CashOutRecordMapper cashOutRecordMapper;
    @Resource
    private XunfuAccountMapper xunfuAccountMapper;

    /**
     * Checks that all six required image keys are present and non-blank in the images map, then
     * inserts the validated VO through the mapper.
     */
    @PostMapping("/addAccountData")
    public ResultData addAccountData(@Valid @RequestBody XunfuAccountVO vo) {
        if (Objects.isNull(vo)) {
            throw new ServiceException("参数不正确");
        }
        Map<String, String> images = vo.getImages();
        // The list order sets which missing image is reported. For example, if only "license" is
        // blank, the first four keys pass and the error reads "缺少图片：license".
        List<String> imgs = Lists.newArrayList("idCardFront", "idCardBack", "personWithIdCard", "bankCard", "license", "openAccountLicenses");
        for (String img : imgs) {
            // A null images map fails on the first key, idCardFront, so the caller gets a message
            // that names an image rather than a null error.
            if (images == null || StringUtils.isBlank(images.get(img))) {
                throw new ServiceException("缺少图片：" + img);
            }
        }
        xunfuAccountMapper.insert(vo);
        return ResultData.success();
    }

    /**
     * Returns a WeChat code whose scene is the caller's store channel id. With type=download the
     * response gets an attachment header; otherwise the PNG is sent with no disposition header.
     */
    @GetMapping("/getAppletQrCode")
    public void getAppletQrCode(HttpServletResponse response, @RequestParam(value = "type", required = false) String type) {
        SysUser sysUser = SecurityUtils.getSysUser();
        JkStore jkStore = storeService.getById(sysUser.getStoreId());
        if (Objects.isNull(jkStore)) {
            log.error("无此门店：storeId={}", sysUser.toString());
            throw new ServiceException("服务异常");
        }
        String accessToken = wxAuthService.getAccessToken();
        String url = String.format(wxProperties.getApiUrl() + "/wxa/getwxacodeunlimit?access_token=%s", accessToken);
        log.info("url={}", StringUtils.replace(url, accessToken, "***"));
        JSONObject jsonBody = JSONObject.of();
        Integer channelId = jkStore.getChannelId();
        jsonBody.put("scene", channelId);
        jsonBody.put("width", 280);
        byte[] bytes = HttpUtil.postRtnBytes(url, null, jsonBody);
        // An empty or missing reply yields a plain-text message instead of an image. It returns
        // before the length or headers are set, so the image headers never go out in this case.
        if (bytes == null || bytes.length == 0) {
            ServletUtils.renderString(response, "qrcode res is empty");
            return;
        }
        String fileName = "";
        if (channelId != null) {
            BusinessChannel businessChannel = businessChannelService.getById(channelId);
            fileName = Objects.nonNull(businessChannel) ? businessChannel.getChannelName() : "";
        }
        final int contentLength = bytes.length;
        // The length is taken from the exact byte array that is written below, so the header
        // matches the body.
        response.setContentLength(contentLength);
        if ("download".equals(type)) {
            String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
            // Builds the filename in the filename*=UTF-8'' form so the Chinese characters survive.
            // URLEncoder uses form encoding and turns spaces into '+', which is rewritten to %20.
            // For channel 12 the name is 渠道商-12 followed directly by the 14-digit timestamp and
            // .png.
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode("渠道商-" + channelId + now + ".png", StandardCharsets.UTF_8).replaceAll("\\+", "%20"));
        }

        // Try-with-resources closes the stream. An IOException is only printed, and since headers
        // may already be sent, the client can receive a short image with no error status.
        try (OutputStream os = response.getOutputStream()) {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-blank keyword must equal either deviceId or muid exactly, joined with OR. A blank or
     * missing keyword returns every device, page by page.
     */
    @GetMapping("/devicePage")
    public Page<Device> devicePage(UniPage uniPage, @RequestParam(value = "keyword", required = false) String keyword) {
        Page<Device> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
        if (StringUtils.isNotBlank(keyword)) {
            LambdaQueryWrapper<Device> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(Device::getDeviceId, keyword).or()
                    .eq(Device::getMuid, keyword);
            return deviceService.page(page, wrapper);
        }
        return deviceService.page(page);
    }

    /**
     * Pages one device's usage records, newest start time first, and converts each to a VO with a
     * duration in minutes.
     */
    @GetMapping("/usageRecord")
    public Page<DeviceUsageRecordVO> usageRecord(@RequestParam("deviceId") String deviceId, UniPage uniPage) {
        Page<DeviceUsageRecord> page = new Page<>(uniPage.getCurrentPage(), uniPage.getPageSize());
        LambdaQueryWrapper<DeviceUsageRecord> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(DeviceUsageRecord::getDeviceId, deviceId)
                .orderByDesc(DeviceUsageRecord::getStartTime);
        Page<DeviceUsageRecord> recordPage = deviceUsageRecordMapper.selectPage(page, wrapper);
        List<DeviceUsageRecord> records = recordPage.getRecords();
        List<DeviceUsageRecordVO> voList = new ArrayList<>();
        for (DeviceUsageRecord record : records) {
            DeviceUsageRecordVO vo = new DeviceUsageRecordVO();
            BeanUtils.copyProperties(record, vo);
            // The duration is set only when both times exist; otherwise useDuration stays unset.
            // toMinutes truncates, so a start of 10:00:00 and an end of 10:45:30 give 45.
            if (record.getStartTime() != null && record.getEndTime() != null) {
                vo.setUseDuration(Duration.between(record.getStartTime(), record.getEndTime()).toMinutes());
            }
            voList.add(vo);
        }
        // Copies current, size and total from the entity page so the paging metadata matches the
        // converted records.
        Page<DeviceUsageRecordVO> voPage = new Page<>();
        voPage.setRecords(voList);
        voPage.setCurrent(recordPage.getCurrent());
        voPage.setSize(recordPage.getSize());
        voPage.setTotal(recordPage.getTotal());
        return voPage;
    }


    /**
     * Passes an order to orderService.refund only if the order exists and carries the caller's
     * storeId. An order with a null storeId is refused outright.
     */
    @PostMapping("/agreeRefund")
    public ResultData refund(@RequestParam("orderId") String orderId) {
        SysUser sysUser = SecurityUtils.getSysUser();
        MobileOrder wxOrder = orderService.getById(orderId);
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException(String.format("订单不存在，订单号：%s", orderId));
        }
        if (wxOrder.getStoreId() == null || !sysUser.getStoreId().equals(wxOrder.getStoreId())) {
            throw new ServiceException("警告：越权操作！");
        }
        return orderService.refund(wxOrder);
    }

    /**
     * Overwrites the query body's storeId with the caller's store, so any storeId sent by the
     * client is replaced.
     */
    @PostMapping("/orderPage")
    public Page<MobileOrderVO> orders(@RequestBody UniPage<OrderReqVO> uniPage) {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException("请求不合法");
        }
        OrderReqVO queryBody = uniPage.getQueryBody();
        // Creates an empty query body when none is sent, so the store filter below is still
        // applied.
        if (queryBody == null) {
            queryBody = new OrderReqVO();
            uniPage.setQueryBody(queryBody);
        }
        queryBody.setStoreId(sysUser.getStoreId());
        return orderService.orderList(uniPage);
    }

    /**
     * optionType 1 ships a physical-product order and 2 verifies a combo order. Any other value
     * changes nothing and still returns success. Any exception rolls back the update.
     */
    @PostMapping("/editOrder")
    @Transactional(rollbackFor = Exception.class)
    public ResultData editOrder(@RequestParam("orderId") String orderId, @RequestParam("optionType") Integer optionType) {
        SysUser sysUser = SecurityUtils.getSysUser();
        MobileOrder wxOrder = orderService.getById(orderId);
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException("该订单不存在");
        }
        if (sysUser == null || !sysUser.getStoreId().equals(wxOrder.getStoreId())) {
            throw new ServiceException("非法请求");
        }
        // 1生成发货单 2核销
        if (optionType == 1) {
            // 判断订单状态是否可以发货
            if (!OrderStatus.paid.name().equals(wxOrder.getStatus())) {
                // OrderStatus.valueOf turns the stored status name into an enum to show its
                // display text. A stored status that is not an enum name makes valueOf throw
                // IllegalArgumentException instead.
                throw new ServiceException(String.format("%s状态订单不支持发货", OrderStatus.valueOf(wxOrder.getStatus()).getValue()));
            }
            if (wxOrder.getProductId() == null) {
                throw new ServiceException("该订单商品为非实体商品，不支持发货");
            }
            wxOrder.setStatus(OrderStatus.shipped.name());
            orderService.updateById(wxOrder);
        }
        if (optionType == 2) {
            // Verification accepts paid or unverified orders, and requires a comboId.
            if (!OrderStatus.paid.name().equals(wxOrder.getStatus()) && !OrderStatus.unverified.name().equals(wxOrder.getStatus())) {
                throw new ServiceException(String.format("%s状态订单不支持核销", OrderStatus.valueOf(wxOrder.getStatus()).getValue()));
            }
            if (wxOrder.getComboId() == null) {
                throw new ServiceException("该订单商品为实体商品，不支持核销");
            }
            wxOrder.setStatus(OrderStatus.verified.name());
            orderService.updateById(wxOrder);
        }
        return ResultData.success();
    }

    /**
     * Counts the caller's orders awaiting action. Delivery orders count only in paid status.
     * Pickup orders count in paid or unverified, the same statuses editOrder accepts for
     * verification.
     */
    @GetMapping("/getDeliveryTotal")
    public Map<String, Long> getDeliveryTotal() {
        SysUser sysUser = SecurityUtils.getSysUser();
        Map<String, Long> map = new HashMap<>();
        Long deliveryCount = orderService.getBaseMapper().selectCount(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getDeliveryWay, "配送")
                .eq(MobileOrder::getStatus, OrderStatus.paid.name())
                .eq(MobileOrder::getStoreId, sysUser.getStoreId()));
        map.put("配送", deliveryCount);
        Long pickupCount = orderService.getBaseMapper().selectCount(new LambdaQueryWrapper<MobileOrder>()
                .eq(MobileOrder::getDeliveryWay, "自提")
                .in(MobileOrder::getStatus, OrderStatus.paid.name(), OrderStatus.unverified.name())
                .eq(MobileOrder::getStoreId, sysUser.getStoreId()));
        // The pickup count is stored under the key 核销, not 自提, so clients must read it by that
        // key.
        map.put("核销", pickupCount);
        return map;
    }

    /**
     * Uses the same store-forcing steps as orderPage, then delegates to orderService.afterSale.
     */
    @PostMapping("/afterSales")
    public Page<MobileOrderVO> afterSale(@RequestBody UniPage<OrderReqVO> uniPage) {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException("请求不合法");
        }
        OrderReqVO queryBody = uniPage.getQueryBody();
        if (queryBody == null) {
            queryBody = new OrderReqVO();
            uniPage.setQueryBody(queryBody);
        }
        queryBody.setStoreId(sysUser.getStoreId());
        return orderService.afterSale(uniPage);
    }

    /**
     * Reads only orderId and rejectReason from the body. The stored order is updated, so other
     * body fields have no effect. Returns the boolean from updateById.
     */
    @PostMapping("/refundRefusal")
    public boolean refundRefusal(@RequestBody MobileOrder order) {
        SysUser sysUser = SecurityUtils.getSysUser();
        MobileOrder wxOrder = orderService.getById(order.getOrderId());
        if (Objects.isNull(wxOrder)) {
            throw new ServiceException("无此订单");
        }
        if (sysUser.getStoreId() == null || !sysUser.getStoreId().equals(wxOrder.getStoreId())) {
            throw new ServiceException("非法请求");
        }
        wxOrder.setRejectReason(order.getRejectReason());
        // 门店拒绝退款
        wxOrder.setAfterSaleStatus(OrderAfterSaleStatus.REJECT_TUI_KUAN.getKey());
        return orderService.updateById(wxOrder);
    }

    /**
     * The server sets storeId to the caller's store and audit to 0, whatever the body holds, so
     * every new physio starts unaudited in the caller's store.
     */
    @PostMapping("/addPhysio")
    public boolean addPhysio(@RequestBody JkPhysio jkPhysio) {
        Integer storeId = authVerify();
        jkPhysio.setStoreId(storeId);
        jkPhysio.setAudit(0);
        return physioService.save(jkPhysio);
    }

    /**
     * Pages physios of the caller's store, with optional keyword, creation-time and audit filters
     * taken from the query body.
     */
    @PostMapping("/physioList")
    public Page<JkPhysio> physioList(@RequestBody UniPage<PhysioVO> uniPage) {
        Integer storeId = authVerify();
        Page<JkPhysio> page = uniPage.getPage();
        LambdaQueryWrapper<JkPhysio> queryWrapper = uniPage.buildQueryWrapper((q) -> {
            LambdaQueryWrapper<JkPhysio> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(JkPhysio::getStoreId, storeId);
            // wrapper.and puts the three keyword matches in parentheses. The result is store_id =
            // ? AND (idcard = ? OR physio_tel = ? OR physio_name = ?), so the OR cannot reach past
            // the store filter. Each match is exact.
            wrapper.and(StringUtils.isNotBlank(q.getKeyword()), r -> r.eq(JkPhysio::getIdcard, q.getKeyword()).or().eq(JkPhysio::getPhysioTel, q.getKeyword()).or().eq(JkPhysio::getPhysioName, q.getKeyword()));
            // The time range applies only when both bounds are given. A single bound is ignored.
            wrapper.between(q.getSearchStartTime() != null && q.getSearchEndTime() != null, JkPhysio::getCreateTime, q.getSearchStartTime(), q.getSearchEndTime());
            wrapper.eq(q.getAudit() != null, JkPhysio::getAudit, q.getAudit());
            return wrapper;
        });
        return physioService.page(page, queryWrapper);
    }

    /**
     * Updates a physio only if the stored record with that key belongs to the caller's store.
     * Otherwise it answers 403.
     */
    @PostMapping("/editPhysio")
    public Boolean editPhysio(@RequestBody JkPhysio jkPhysio) {
        Integer storeId = authVerify();
        // Reads the primary key through MyBatis-Plus table metadata, so the key field mapped on
        // JkPhysio is used whatever its name. A null key leads to the same 403 as a foreign
        // record.
        TableInfo tableInfo = TableInfoHelper.getTableInfo(JkPhysio.class);
        Object id = ReflectionKit.getFieldValue(jkPhysio, tableInfo.getKeyProperty());
        JkPhysio byId = id == null ? null : physioService.getById((Serializable) id);
        if (Objects.isNull(byId) || !storeId.equals(byId.getStoreId())) {
            throw new ServiceException(403, "非法访问");
        }
        // Forces storeId back to the caller's store and resets audit to 0, so every edit sends the
        // record back for review.
        jkPhysio.setStoreId(storeId);
        jkPhysio.setAudit(0);
        return physioService.updateById(jkPhysio);
    }

    /**
     * Applies the same ownership check before deleting. A missing id and another store's record
     * both give 403.
     */
    @PostMapping("/deletePhysio")
    public boolean deletePhysio(@RequestParam("id") Integer id) {
        Integer storeId = authVerify();
        JkPhysio byId = physioService.getById(id);
        if (Objects.isNull(byId) || !storeId.equals(byId.getStoreId())) {
            throw new ServiceException(403, "非法访问");
        }
        return physioService.removeById(id);
    }

    /**
     * Shared guard for the physio handlers. It returns the caller's storeId and answers 403 when
     * the user has no store.
     */
    private Integer authVerify() {
        Integer storeId = SecurityUtils.getSysUser().getStoreId();
        if (storeId == null) {
            throw new ServiceException(403, "非法访问");
        }
        return storeId;
    }

    /**
     * Renders a QR code locally through QRcodeUtil, with no WeChat call. The device must exist and
     * the caller must have a store.
     */
    @GetMapping("/getAppScanPayQRCode")
    public void getAppScanPayQRCode(HttpServletResponse response,
                                    @RequestParam("deviceId") String deviceId,
                                    @RequestParam("route") String route) {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException(403, "非法访问");
        }
        if (StringUtils.isBlank(deviceId)) {
            throw new ServiceException("deviceId cannot be empty!");
        }
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("ID->" + deviceId + "not exist");
        }
        // The text is joined without encoding. For example, route "pay", device D1 and store 7
        // give uri=pay&deviceId=D1&storeId=7.
        String url = "uri=" + route + "&deviceId=" + deviceId + "&storeId=" + sysUser.getStoreId();
        QRcodeUtil.generateQrcode(response, url, null);
    }

    /**
     * Requests a WeChat code for one device and always sends it as a download. The scene joins
     * storeId and deviceId with $, so store 7 and device D1 give 7$D1.
     */
    @GetMapping("/getScanPayQRCode")
    public void getScanPayQRCode(HttpServletResponse response, @RequestParam("deviceId") String deviceId) throws UnsupportedEncodingException {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException(403, "非法访问");
        }
        if (StringUtils.isBlank(deviceId)) {
            throw new ServiceException("deviceId cannot be empty!");
        }
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("ID->" + deviceId + "not exist");
        }
        String accessToken = wxAuthService.getAccessToken();
        String url = String.format(wxProperties.getApiUrl() + "/wxa/getwxacodeunlimit?access_token=%s", accessToken);
        log.info("url={}", StringUtils.replace(url, accessToken, "***"));
        JSONObject jsonBody = JSONObject.of();
        // The scene is built before deviceId may be reset to "0" below. That reset changes only
        // the file name, never the scene.
        String scene = sysUser.getStoreId() + "$" + deviceId;
        jsonBody.put("scene", scene);
        // When forcePay is 0, no page is sent, and the file becomes 设备ID-0-<timestamp>.png. Any
        // other value sends pages/order/devicePayOnce.
        if (device.getForcePay() == 0) {
            deviceId = "0";
        } else {
            jsonBody.put("page", "pages/order/devicePayOnce");
        }
        jsonBody.put("width", 280);
        byte[] bytes = HttpUtil.postRtnBytes(url, null, jsonBody);
        if (bytes == null || bytes.length == 0) {
            ServletUtils.renderString(response, "qrcode res is empty");
            return;
        }
        final int contentLength = bytes.length;
        response.setContentLength(contentLength);
        String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
        String fileName = "设备ID-" + deviceId + "-" + now + ".png";
        // The charset-name form of URLEncoder.encode declares UnsupportedEncodingException, which
        // is why this method has a throws clause.
        String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encodedFileName);

        try (OutputStream os = response.getOutputStream()) {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows getScanPayQRCode step by step, except that a nonzero forcePay sends
     * pages/memberRecharge/index as the target page.
     */
    @GetMapping("/getGrfScanPayQRCode")
    public void getGrfScanPayQRCode(HttpServletResponse response, @RequestParam("deviceId") String deviceId) throws UnsupportedEncodingException {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException(403, "非法访问");
        }
        if (StringUtils.isBlank(deviceId)) {
            throw new ServiceException("deviceId cannot be empty!");
        }
        Device device = deviceService.getById(deviceId);
        if (Objects.isNull(device)) {
            throw new ServiceException("ID->" + deviceId + "not exist");
        }
        String accessToken = wxAuthService.getAccessToken();
        String url = String.format(wxProperties.getApiUrl() + "/wxa/getwxacodeunlimit?access_token=%s", accessToken);
        log.info("url={}", StringUtils.replace(url, accessToken, "***"));
        JSONObject jsonBody = JSONObject.of();
        String scene = sysUser.getStoreId() + "$" + deviceId;
        jsonBody.put("scene", scene);
        if (device.getForcePay() == 0) {
            deviceId = "0";
        } else {
            jsonBody.put("page", "pages/memberRecharge/index");
        }
        jsonBody.put("width", 280);
        byte[] bytes = HttpUtil.postRtnBytes(url, null, jsonBody);
        if (bytes == null || bytes.length == 0) {
            ServletUtils.renderString(response, "qrcode res is empty");
            return;
        }
        final int contentLength = bytes.length;
        response.setContentLength(contentLength);
        String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
        String fileName = "设备ID-" + deviceId + "-" + now + ".png";
        String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encodedFileName);

        try (OutputStream os = response.getOutputStream()) {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists the caller's store accounts. Each VO's accountName is replaced by the store's name
     * when the store is found. No accounts gives an empty list.
     */
    @GetMapping("/accounts")
    public List<StoreAccountVO> accounts() {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException(403, "权限不足");
        }
        List<StoreAccount> storeAccounts = storeAccountMapper.selectList(new LambdaQueryWrapper<StoreAccount>().eq(StoreAccount::getStoreId,
                sysUser.getStoreId()));
        List<StoreAccountVO> vos = new ArrayList<>();
        for (StoreAccount storeAccount : storeAccounts) {
            StoreAccountVO accountVO = new StoreAccountVO();
            BeanUtils.copyProperties(storeAccount, accountVO);
            // Every account here carries the caller's storeId, so each pass of the loop looks up
            // the same store.
            JkStore jkStore = storeService.getById(storeAccount.getStoreId());
            if (jkStore != null) {
                accountVO.setAccountName(jkStore.getStoreName());
            }
            vos.add(accountVO);
        }
        return vos;
    }

    /**
     * Passes the body straight to childStoreService.profitSharingPay and returns its response
     * unchanged. This handler reads no user or store itself.
     */
    @PostMapping("/cashOut")
    public CashOutResponse cashOut(@RequestBody CashOutDTO dto) {
        return childStoreService.profitSharingPay(dto);
    }

    /**
     * Takes only the paging values from uniPage. The sole filter is the caller's storeId, so
     * criteria in the query body are not applied.
     */
    @PostMapping("/cashOutRecord")
    public Page<CashOutRecord> cashOutRecordPage(@RequestBody UniPage<CashOutRecord> uniPage) {
        SysUser sysUser = SecurityUtils.getSysUser();
        if (sysUser.getStoreId() == null) {
            throw new ServiceException(403, "权限不足");
        }
        Page<CashOutRecord> page = uniPage.getPage();
        return cashOutRecordMapper.selectPage(page, new LambdaQueryWrapper<CashOutRecord>().eq(CashOutRecord::getStoreId,
                sysUser.getStoreId()));
    }

}
