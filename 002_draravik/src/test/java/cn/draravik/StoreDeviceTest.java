/*
 * Signs in as a freshly created store and checks the store device endpoints. These cover paging
 * and counting only its own devices, switching force-pay, listing usage records, and producing an
 * app scan-pay QR code image. A device of another store is created alongside to show it is
 * excluded or refused. The QR test decodes the returned PNG with DeviceTest.qrText and compares
 * the text.
 */
package cn.draravik;

import cn.draravik.entity.po.Device;
import cn.draravik.entity.po.DeviceUsageRecord;
import cn.draravik.entity.po.SysUser;
import cn.draravik.mapper.DeviceUsageRecordMapper;

import java.time.LocalDateTime;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Store devices and the app scan-pay QR code, signed in as a store.
 */
class StoreDeviceTest extends AdminTestBase {

    @Resource
    DeviceUsageRecordMapper recordMapper;

    @Test
    void storeSeesItsDevicesSwitchesForcePayAndReadsUsage() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        // Two devices belong to this store and one to another store, so getTotal must count 2.
        Device own = newDevice(d -> d.setStoreId(store.getStoreId()));
        newDevice(d -> d.setStoreId(store.getStoreId()));
        Device other = newDevice(d -> d.setStoreId(newStoreUser().getStoreId()));

        call(get("/pc/store/device/page").param("keyword", own.getMuid()), token)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].deviceId").value(own.getDeviceId()));
        call(get("/pc/store/device/getTotal"), token).andExpect(jsonPath("$.data").value(2));

        // forcePay 1 on the own device answers 200, after which the device reads forcePay 1 and
        // status "0".
        call(post("/pc/store/device/forcePaySwitch").param("deviceId", own.getDeviceId()).param("forcePay", "1"), token)
                .andExpect(jsonPath("$.code").value(200));
        assertThat(deviceService.getById(own.getDeviceId()).getForcePay()).isEqualTo(1);
        assertThat(deviceService.getById(own.getDeviceId()).getStatus()).isEqualTo("0");
        // Another store's device answers 500, and forcePay 2 is refused with the invalid-parameter
        // message.
        call(post("/pc/store/device/forcePaySwitch").param("deviceId", other.getDeviceId()).param("forcePay", "1"), token)
                .andExpect(jsonPath("$.code").value(500));
        call(post("/pc/store/device/forcePaySwitch").param("deviceId", own.getDeviceId()).param("forcePay", "2"), token)
                .andExpect(jsonPath("$.message").value("参数不合法"));

        call(get("/pc/store/devicePage").param("keyword", own.getDeviceId()), token)
                .andExpect(jsonPath("$.data.records[0].deviceId").value(own.getDeviceId()));
        // A usage record with a start time but no end time. The listing returns it without a
        // useDuration field.
        DeviceUsageRecord running = new DeviceUsageRecord();
        running.setDeviceId(own.getDeviceId());
        running.setStartTime(LocalDateTime.now());
        recordMapper.insert(running);
        call(get("/pc/store/usageRecord").param("deviceId", own.getDeviceId()), token)
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].useDuration").doesNotExist());
    }

    @Test
    void appScanPayQrCodeCarriesRouteDeviceAndStore() throws Exception {
        SysUser store = newStoreUser();
        String token = token(store.getUsername(), PASSWORD);
        Device own = newDevice(d -> d.setStoreId(store.getStoreId()));
        byte[] png = call(get("/pc/store/getAppScanPayQRCode").param("deviceId", own.getDeviceId()).param("route", "pages/pay"), token)
                .andReturn().getResponse().getContentAsByteArray();
        // The decoded text joins route, device id and store id as
        // uri=route&deviceId=...&storeId=....
        assertThat(DeviceTest.qrText(png)).isEqualTo("uri=pages/pay&deviceId=" + own.getDeviceId() + "&storeId=" + store.getStoreId());
        // An unknown device id answers with ID-> followed directly by the id and then not exist,
        // with no space between them.
        call(get("/pc/store/getAppScanPayQRCode").param("deviceId", "none").param("route", "x"), token)
                .andExpect(jsonPath("$.message").value("ID->nonenot exist"));
        // The admin token is refused this store endpoint with 403.
        call(get("/pc/store/getAppScanPayQRCode").param("deviceId", own.getDeviceId()).param("route", "x"), token("admin", "admin123"))
                .andExpect(jsonPath("$.code").value(403));
    }
}
