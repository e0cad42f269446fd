/*
 * Serves two device-side endpoints. /satoken/ajaxlogin returns a fixed login-style payload without
 * reading the request. /equipment/warehousing checks that the s-key header decrypts through
 * AESUtil to the mu value. It then either registers a new device with an id of the form
 * un-YY-NNNNN, where the sequence is one more than the highest used for the current year, or
 * rewrites an existing device's id so its sequence is zero-padded. buqi does the padding for both
 * paths, and results, failures included, are returned as IsoDTO with rescode 200 or 500.
 */
package cn.draravik.controller;

import cn.hutool.core.date.DateUtil;
import cn.draravik.entity.dto.IsoDTO;
import cn.draravik.entity.po.Device;
import cn.draravik.mapper.DeviceMapper;
import cn.draravik.mapper.SysDictMapper;
import cn.draravik.utils.AESUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Iso控制类
 */
@RestController
@RequestMapping("/")
public class IsoController {

    private static final Logger log = LoggerFactory.getLogger(IsoController.class);

    @Resource
    private DeviceMapper deviceMapper;

    @Resource
    private SysDictMapper sysDictMapper;

    /**
     * 模拟登录接口，返回固定的用户和令牌信息
     */
    @RequestMapping("/satoken/ajaxlogin")
    public IsoDTO test() {
        // All values are constants; nothing is checked or stored, and each call returns the same
        // payload.
        log.info("satoken----ajaxlogin---ajaxlogin-ajaxlogin---ajaxlogin");
        IsoDTO dto = new IsoDTO();
        dto.setRescode(200);
        JSONObject data = new JSONObject();

        JSONObject user = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("yhid", "yhid");
        jsonObject.put("yhxm", "yhxm");
        jsonObject.put("yhzh", "yhzh");

        user.put("userBase", jsonObject);
        data.put("user", user);

        data.put("tokenname", "abcde");
        data.put("tokenvalue", "eyJhbGciOiJIUzI1NiJ9");
        data.put("tokentimeout", 10000000);
        dto.setData(data);

        return dto;
    }

    /**
     * 设备入库
     */
    @GetMapping("/equipment/warehousing")
    public IsoDTO warehousing(HttpServletRequest request,
            @RequestParam(value = "un", required = false) String un,
            @RequestParam(value = "mu", required = false) String mu)
            throws Exception {
        log.info("mu={},un={}", mu, un);
        String sKey = request.getHeader("s-key");
        String decrypt = AESUtil.decrypt(sKey);
        IsoDTO isoDTO = new IsoDTO();

        // A mismatch is reported in the body with rescode 500 and success false, not as an
        // exception.
        if (!decrypt.equals(mu)) {
            isoDTO.setRescode(500);
            isoDTO.setResmsg("数据校验不通过！");
            isoDTO.setSuccess(false);
            return isoDTO;
        }

        // 数据校验成功，获取校验码，做设备入库处理

        Device one =
                deviceMapper.selectOne(new LambdaQueryWrapper<Device>().eq(Device::getMuid, mu));
        String deviceId;
        // A muid with no device needs un, because un becomes the id prefix.
        if (Objects.isNull(one)) {
            if (Objects.isNull(un)) {
                isoDTO.setRescode(500);
                isoDTO.setResmsg("缺少un参数！");
                isoDTO.setSuccess(false);
                return isoDTO;
            }
            // The year part is the last two digits of the current year, and that string is passed
            // to selectCurrentYearDevice.
            int year = DateUtil.year(new Date());
            String s = String.valueOf(year);
            String substring = s.substring(2);
            int max = 0;
            List<Device> deviceList = deviceMapper.selectCurrentYearDevice(substring);
            if (CollectionUtils.isNotEmpty(deviceList)) {
                List<Integer> integerList = deviceList.stream().map(e -> {
                    // The sequence is read from index 8 onward, which assumes a four-character
                    // prefix. For example, "ABCD-31-00042" gives "00042", then "42" after the
                    // leading zeros are removed, then 42.
                    String su = e.getDeviceId().substring(8);
                    String num = su.replaceFirst("^0+", "");
                    return Integer.parseInt(num);
                }).collect(Collectors.toList());
                max = integerList.stream().mapToInt(Integer::intValue).max()
                        .orElseThrow(RuntimeException::new);
            }
            // With no devices for the year, max stays 0, so the first sequence is 1, padded to
            // "00001". After 42 the next is 43, so un "ABCD" with year digits "31" gives
            // "ABCD-31-00043".
            int fid = max + 1;
            String buqi = buqi(fid);
            deviceId = un + "-" + substring + "-" + buqi;
            Device device = new Device();
            device.setDeviceId(deviceId);
            device.setMuid(mu);
            device.setWarehousingTime(LocalDateTime.now(Clock.systemDefaultZone()));
            deviceMapper.insert(device);
        } else {
            // 有入库记录，看下设备编码的顺序号是否已补零，不是，则需要调整成正常的设备编码
            String oneDeviceId = one.getDeviceId();

            // An unpadded sequence such as "ABCD-31-42" gives "42", which is padded to "00042".
            // The year digits come from positions 5 to 6, and the prefix from un, or from the
            // first four characters when un is absent. modifyDeviceId then renames the device to
            // "ABCD-31-00042".
            String fs = oneDeviceId.substring(8);
            // 判断是不是以0开头的, 不是的话要改成正常的设备编码格式
            if (!fs.startsWith("0")) {
                String buqi = buqi(Integer.parseInt(fs));
                String substring = oneDeviceId.substring(5, 7);
                deviceId = (Objects.isNull(un) ? oneDeviceId.substring(0, 4) : un) + "-" + substring + "-" + buqi;
                deviceMapper.modifyDeviceId(deviceId, one.getDeviceId());
            } else {
                deviceId = one.getDeviceId();
            }
        }
        IsoDTO dto = new IsoDTO();
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceId);
        data.put("muid", mu);
        dto.setData(data);
        dto.setRescode(200);
        dto.setResmsg("success");
        return dto;
    }

    /**
     * 将序号左侧补零到5位
     */
    private String buqi(int i) {
        // Left-pads with zeros to five characters, so 7 becomes "00007". A value with five or more
        // digits, such as 123456, is returned unchanged because len is not positive.
        String str = String.valueOf(i);
        int len = 5 - str.length();
        String zero = "";
        while (len > 0) {
            zero += "0";
            len--;
        }

        return zero + str;
    }

}
