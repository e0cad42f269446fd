/*
 * Manages business channels under /pc/channel: paged search by name, delete by id, add with a
 * duplicate-name check, and generation of a WeChat mini-program code image for a channel. The code
 * endpoint gets an access token from WxAuthService and posts a scene and a width to the
 * getwxacodeunlimit API at the configured base URL. It then streams the returned bytes straight to
 * the HTTP response, optionally as a named attachment.
 */
package cn.draravik.controller;

import cn.hutool.core.date.DateUtil;
import cn.draravik.config.WxProperties;
import cn.draravik.entity.po.BusinessChannel;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.service.BusinessChannelService;
import cn.draravik.service.WxAuthService;
import cn.draravik.utils.HttpUtil;
import cn.draravik.utils.ServletUtils;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pc/channel")
public class SysBusinessChannelController {

    private static final Logger log = LoggerFactory.getLogger(SysBusinessChannelController.class);

    @Resource
    private BusinessChannelService businessChannelService;
    @Resource
    private WxAuthService wxAuthService;
    @Resource
    private WxProperties wxProperties;

    @PostMapping("/page")
    public Page<BusinessChannel> page(@RequestBody UniPage<BusinessChannel> page) {

        Page<BusinessChannel> pagePage = page.getPage();
        // A blank channelName leaves the wrapper empty, so every channel is paged; otherwise the
        // name is matched with a LIKE.
        LambdaQueryWrapper<BusinessChannel> query = page.buildQueryWrapper(q -> {

            LambdaQueryWrapper<BusinessChannel> wrapper = new LambdaQueryWrapper<>();
            wrapper.like(StringUtils.isNotBlank(q.getChannelName()),
                    BusinessChannel::getChannelName, q.getChannelName());
            return wrapper;
        });
        return businessChannelService.page(pagePage, query);
    }

    @PostMapping("/delete")
    public boolean delete(@RequestParam("channelId") Integer channelId) {
        return businessChannelService.removeById(channelId);
    }

    /**
     * @param businessChannel 入参
     * @return 若返回true则表示add success
     */
    @PostMapping("/addChannel")
    public boolean addChannel(@RequestBody BusinessChannel businessChannel) {
        // 若渠道商名称存在则返回 已存在
        List<BusinessChannel> channelList = businessChannelService.list(
                new LambdaQueryWrapper<BusinessChannel>()
                        .eq(BusinessChannel::getChannelName, businessChannel.getChannelName())
        );
        // Even a single existing row with exactly the same name aborts the request with a
        // ServiceException that names the channel, and nothing is saved.
        if (CollectionUtils.isNotEmpty(channelList)) {
            throw new ServiceException(String.format("渠道商名称：%s已存在", businessChannel.getChannelName()));
        }
        return businessChannelService.save(businessChannel);
    }

    @GetMapping("/getAppletQrCode")
    public void getAppletQrCode(HttpServletResponse response,
                                @RequestParam(value = "channelId", required = false) Integer channelId,
                                @RequestParam(value = "type", required = false) String type) {
        String accessToken = wxAuthService.getAccessToken();
        // The token goes into the query string of the request URL, and only the path without the
        // token is logged below.
        String url = String.format(wxProperties.getApiUrl() + "/wxa/getwxacodeunlimit?access_token=%s",
                accessToken);
        log.info("url={}", wxProperties.getApiUrl() + "/wxa/getwxacodeunlimit");
        // The request body carries channelId as the scene value and a fixed width of 280.
        JSONObject jsonBody = JSONObject.of();
        jsonBody.put("scene", channelId);
        jsonBody.put("width", 280);
        byte[] bytes = HttpUtil.postRtnBytes(url, null, jsonBody);
        // A null or empty reply writes the plain text "qrcode res is empty" to the response and
        // returns without sending an image.
        if (bytes == null || bytes.length == 0) {
            ServletUtils.renderString(response, "qrcode res is empty");
            return;
        }
        String fileName = "";
        if (channelId != null) {
            BusinessChannel businessChannel = businessChannelService.getById(channelId);
            fileName = Objects.nonNull(businessChannel) ? businessChannel.getChannelName() : "";
        }
        // Content length is set from the byte count before any bytes are written to the stream.
        response.setContentLength(bytes.length);
        // Only type "download" adds a Content-Disposition attachment header. Its name is "渠道商-"
        // plus the channelId plus a yyyyMMddHHmmss timestamp plus ".png", URL-encoded in UTF-8.
        // URLEncoder turns spaces into '+', so each '+' is replaced with %20, which is the form a
        // filename* value needs for a space.
        if ("download".equals(type)) {
            String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode("渠道商-" + channelId + now + ".png", StandardCharsets.UTF_8).replaceAll("\\+", "%20"));
        }
        // Try-with-resources closes the stream after the write and flush, and an IOException is
        // only printed with its stack trace.
        try (OutputStream os = response.getOutputStream()) {
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
